/*
 * Orders members by sortLetters in ascending order, with # after every letter; two # entries
 * compare equal. Both keys must be non-null.
 */
package com.quasaro.qclasssdk.utils.sort;

import com.quasaro.qclasssdk.bean.SortMemberBean;

import java.util.Comparator;

/**
 * 按拼音首字母排序，非字母（#）排在最后
 */
public class PinyinComparator implements Comparator<SortMemberBean> {
    @Override
    public int compare(SortMemberBean o1, SortMemberBean o2) {
        if ("#".equals(o1.getSortLetters()) && !"#".equals(o2.getSortLetters())) {
            return 1;
        }
        if (!"#".equals(o1.getSortLetters()) && "#".equals(o2.getSortLetters())) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
