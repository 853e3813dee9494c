/*
 * Copies each member into a SortMemberBean, keeping the input order, and takes sortLetters from
 * the first character of the name's pinyin.
 */
package com.quasaro.qclasssdk.utils.sort;

import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.quasaro.qclasssdk.bean.SortMemberBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 成员列表转成带拼音首字母的排序列表
 */
public class SortUtils {
    public static List<SortMemberBean> filledData(CharacterParser parser, List<MemberInfo.ListBean> members) {
        List<SortMemberBean> list = new ArrayList<>();
        for (MemberInfo.ListBean m : members) {
            SortMemberBean bean = new SortMemberBean();
            bean.setUserid(m.getUserid());
            bean.setUsername(m.getUsername());
            bean.setType(m.getType());
            bean.setLikenum(m.getLikenum());
            bean.setAccount(m.getAccount());
            String pinyin = parser.getSelling(m.getUsername());
            // For example, 李四 gives lisi and so L. A name like 123 gives 1, which the next check
            // turns into #. A null or empty name gives # directly.
            String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
            bean.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
            list.add(bean);
        }
        return list;
    }
}
