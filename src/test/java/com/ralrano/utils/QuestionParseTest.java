/*
 * Feeds one server-shaped multiple-choice question to GeneralTools.getJsontoQuestionEntity and
 * checks the entity fields the pages read.
 */
package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exam and survey pages read each question through GeneralTools.getJsontoQuestionEntity. */
@RunWith(RobolectricTestRunner.class)
public class QuestionParseTest {

    @Test
    public void serverQuestionBecomesTheEntityThePagesShow() throws Exception {
        JSONObject q = new JSONObject("{\"id\": 31, \"type\": 2, \"title\": \"哪些是服务规范\", \"score\": 10,"
                + " \"candidate\": [{\"id\": 311, \"order\": 1, \"text\": \"微笑\", \"is_correct\": true},"
                + " {\"id\": 312, \"order\": 2, \"text\": \"抢答\"},"
                + " {\"id\": 313, \"order\": 3, \"text\": \"问候\", \"is_correct\": true}]}");

        QuestionEntity e = GeneralTools.getJsontoQuestionEntity(q);

        assertEquals("31", e.get_QuesitonID());
        assertEquals(6, e.get_Type()); // multiple choice page
        assertEquals(10, e.get_Score());
        assertEquals(3, e.getOptions().size());
        assertEquals("313", e.getOptions().get(2).getOptionID());
        // Options keep server order, and the order becomes zero-based: the third candidate, server
        // order 3, becomes 2.
        assertEquals(2, e.getOptions().get(2).get_OptionOrder()); // shown as "C"
        assertEquals("问候", e.getOptions().get(2).get_OptionValue());
        // Only candidates flagged is_correct count, so the first and third give A and C. Commas
        // are stripped so the check holds with or without separators.
        assertEquals("AC", e.get_RightOptionName().replace(",", ""));
        // The question has no image field, so either null or an empty list is accepted.
        assertTrue(e.getImageUrls() == null || e.getImageUrls().isEmpty());
    }
}
