// Stand-in backend (the app's server is not to be had): exams and surveys a learner takes. Exam paper (without
// the right answers), answer submit with marking, give-up, the marked answers review; survey questions, answer
// submit and "my answers". A submit also moves the plan item's progress like the app's progress report does.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;

public class ExamHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (!req.path.startsWith("quiz/") && !req.path.startsWith("survey/learner/survey/")
                && !req.path.startsWith("survey/result/my/")) {
            return null;
        }
        JSONObject me = store.user(req);
        if (me == null) return TaskHandler.unauthorized();

        if (req.is("GET", "quiz/v2/learner/exam/(\\d+)/?")) {
            JSONObject exam = store.byId("learner_exams", req.group(1));
            JSONObject result = resultOf(store, me, req.q("exam_result"));
            if (exam == null || result == null) return Response.ok(new JSONObject().put("code", 40610));
            if (result.optInt("left_spent_time") <= 0) return Response.ok(new JSONObject().put("code", 40617));
            JSONArray questions = new JSONArray();
            JSONArray qs = exam.optJSONArray("questions");
            for (int i = 0; i < qs.length(); i++) {
                JSONObject q = new JSONObject(qs.getJSONObject(i).toString());
                JSONArray cands = q.optJSONArray("candidate");
                for (int k = 0; cands != null && k < cands.length(); k++) cands.getJSONObject(k).remove("is_correct");
                questions.put(q);
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", new JSONObject()
                    .put("id", exam.opt("id")).put("name", exam.optString("name"))
                    .put("description", exam.optString("description")).put("time_limit", exam.optInt("time_limit"))
                    .put("questions", questions)));
        }
        if (req.is("POST", "quiz/v2/learner/exam/answer/?")) {
            JSONObject body = req.json();
            JSONObject result = resultOf(store, me, body.optString("exam_result"));
            if (result == null) return Response.ok(new JSONObject().put("code", 40610));
            JSONObject exam = store.byId("learner_exams", result.opt("exam"));
            if (result.optBoolean("is_passed")) return Response.ok(new JSONObject().put("code", 40611));
            if (result.optInt("left_spent_time") <= 0) return Response.ok(new JSONObject().put("code", 40617));
            return Response.ok(mark(store, me, exam, result, body.optJSONArray("answers")));
        }
        if (req.is("POST", "quiz/giveup/?")) {
            JSONObject body = req.json();
            JSONArray rows = store.where("learner_exam_results", "exam", body.opt("exam_id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                if (sameUser(r, me) && r.optInt("left_spent_time") > 0) {
                    // Giving up uses one attempt.
                    r.put("left_spent_time", r.optInt("left_spent_time") - 1);
                    syncItem(store, me, r);
                }
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "quiz/learner/exam/answer/(\\d+)/?")) {
            JSONObject exam = store.byId("learner_exams", req.group(1));
            JSONObject result = resultOf(store, me, req.q("exam_result"));
            if (exam == null || result == null) return Response.ok(new JSONObject().put("code", 40606));
            if (result.optJSONArray("answers") == null || result.optJSONArray("answers").length() == 0) {
                return Response.ok(new JSONObject().put("code", 40618));
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", review(exam, result)));
        }
        if (req.is("GET", "survey/learner/survey/questions/(\\d+)/?")) {
            JSONObject survey = store.byId("learner_surveys", req.group(1));
            if (survey == null) return Response.error(404, "no such survey");
            return Response.ok(new JSONObject().put("detail", new JSONObject().put("id", survey.opt("id"))
                    .put("name", survey.optString("name")).put("description", survey.optString("description"))
                    .put("questions", survey.optJSONArray("questions"))));
        }
        if (req.is("POST", "survey/learner/survey/answers/?")) {
            JSONObject body = req.json();
            JSONObject result = store.byId("learner_survey_results", body.opt("survey_result"));
            if (result == null || !sameUser(result, me)) return Response.ok(new JSONObject().put("detail", "Not found"));
            JSONObject survey = store.byId("learner_surveys", result.opt("survey"));
            result.put("answers", surveyAnswers(survey, body.optJSONArray("answers")));
            result.put("submit_time", TaskHandler.now());
            TaskHandler.setRatio(store, me, result.optString("usertask"), 100);
            return Response.ok(new JSONObject().put("detail", "Success"));
        }
        if (req.is("GET", "survey/result/my/(\\d+)/?")) {
            JSONObject result = store.byId("learner_survey_results", req.group(1));
            if (result == null || !sameUser(result, me)) return Response.error(404, "no such result");
            return Response.ok(new JSONObject().put("id", result.opt("id")).put("answers", result.optJSONArray("answers")));
        }
        return null;
    }

    private static boolean sameUser(JSONObject row, JSONObject me) {
        return String.valueOf(row.opt("user")).equals(String.valueOf(me.opt("id")));
    }

    private static JSONObject resultOf(Store store, JSONObject me, String id) {
        JSONObject r = store.byId("learner_exam_results", id);
        return r != null && sameUser(r, me) ? r : null;
    }

    /** The right option ids of a question, and their letters (A, B ...) by order. */
    private static Set<String> rightIds(JSONObject q) {
        Set<String> ids = new TreeSet<>();
        JSONArray cands = q.optJSONArray("candidate");
        for (int k = 0; cands != null && k < cands.length(); k++) {
            if (cands.optJSONObject(k).optBoolean("is_correct")) ids.add(cands.optJSONObject(k).optString("id"));
        }
        return ids;
    }

    private static String letters(JSONObject q, Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        JSONArray cands = q.optJSONArray("candidate");
        for (int k = 0; cands != null && k < cands.length(); k++) {
            JSONObject c = cands.optJSONObject(k);
            if (ids.contains(c.optString("id"))) sb.append((char) ('A' + c.optInt("order", k + 1) - 1));
        }
        return sb.toString();
    }

    /**
     * Marks the answers: a choice question scores when the chosen ids are exactly the right ones; an open
     * question (type 3) waits for a reviewer, so the result stays "marking" (status 1).
     */
    private static JSONObject mark(Store store, JSONObject me, JSONObject exam, JSONObject result, JSONArray answers)
            throws Exception {
        JSONArray qs = exam.optJSONArray("questions");
        JSONArray kept = new JSONArray();
        int score = 0;
        boolean open = false;
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.getJSONObject(i);
            JSONObject a = null;
            for (int j = 0; answers != null && j < answers.length(); j++) {
                JSONObject x = answers.optJSONObject(j);
                if (x != null && q.optString("id").equals(x.optString("question"))) a = x;
            }
            Set<String> chosen = new TreeSet<>();
            JSONArray ids = a == null ? null : a.optJSONArray("ids");
            for (int k = 0; ids != null && k < ids.length(); k++) {
                if (!ids.optString(k).isEmpty()) chosen.add(ids.optString(k));
            }
            int got = 0;
            if (q.optInt("type") == 3) {
                open = true;
            } else if (!chosen.isEmpty() && chosen.equals(rightIds(q))) {
                got = q.optInt("score");
            }
            score += got;
            kept.put(new JSONObject().put("question", q.opt("id")).put("ids", new JSONArray(chosen))
                    .put("answers", a == null ? "" : a.optString("answers")).put("my_score", got)
                    .put("materials", a == null ? new JSONArray() : a.optJSONArray("materials")));
        }
        int left = result.optInt("left_spent_time") - 1;
        boolean passed = !open && score >= exam.optInt("passmark");
        result.put("answers", kept).put("score", score).put("status", open ? 1 : 2).put("is_passed", passed)
                .put("left_spent_time", left);
        syncItem(store, me, result);
        return new JSONObject().put("code", 0).put("detail", new JSONObject().put("score", String.valueOf(score))
                .put("left_spent_time", left).put("status", open ? 1 : 2).put("current_is_passed", passed));
    }

    /** Copies the result onto the plan item; a passed exam (or one with no attempts left) is done. */
    private static void syncItem(Store store, JSONObject me, JSONObject result) throws Exception {
        JSONArray plans = store.where(TaskHandler.PLANS, "user", me.opt("id"));
        for (int i = 0; i < plans.length(); i++) {
            JSONArray items = plans.getJSONObject(i).optJSONArray("content");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject c = item.optJSONObject("content");
                if (!"exam".equals(item.optString("type")) || c == null
                        || !c.optString("exam_result").equals(result.optString("id"))) {
                    continue;
                }
                c.put("score", result.optInt("score")).put("status", result.optInt("status"))
                        .put("is_passed", result.optBoolean("is_passed"))
                        .put("left_spent_time", result.optInt("left_spent_time"));
                if (result.optBoolean("is_passed") || result.optInt("left_spent_time") <= 0) {
                    TaskHandler.setRatio(store, me, item.optString("id"), 100);
                } else {
                    TaskHandler.updatePlan(plans.getJSONObject(i));
                }
            }
        }
    }

    /** The paper with my answer, the right answer (letters), my score and my chosen orders per question. */
    private static JSONObject review(JSONObject exam, JSONObject result) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray qs = exam.optJSONArray("questions");
        JSONArray answers = result.optJSONArray("answers");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = new JSONObject(qs.getJSONObject(i).toString());
            JSONObject a = null;
            for (int j = 0; j < answers.length(); j++) {
                if (q.optString("id").equals(answers.getJSONObject(j).optString("question"))) a = answers.getJSONObject(j);
            }
            Set<String> chosen = new TreeSet<>();
            JSONArray ids = a == null ? null : a.optJSONArray("ids");
            for (int k = 0; ids != null && k < ids.length(); k++) chosen.add(ids.optString(k));
            JSONArray orders = new JSONArray();
            JSONArray cands = q.optJSONArray("candidate");
            for (int k = 0; cands != null && k < cands.length(); k++) {
                if (chosen.contains(cands.getJSONObject(k).optString("id"))) orders.put(cands.getJSONObject(k).optInt("order"));
            }
            q.put("my_answer", q.optInt("type") == 3 ? (a == null ? "" : a.optString("answers")) : letters(q, chosen));
            q.put("answer", letters(q, rightIds(q)));
            q.put("my_answer_orders", orders);
            q.put("my_score", a == null ? 0 : a.optInt("my_score"));
            q.put("my_answer_material", a == null || a.optJSONArray("materials") == null ? new JSONArray() : a.optJSONArray("materials"));
            out.put(q);
        }
        return new JSONObject().put("id", exam.opt("id")).put("description", exam.optString("description"))
                .put("time_limit", exam.optInt("time_limit")).put("score", result.optInt("score")).put("questions", out);
    }

    /** Survey answers as "my answers" reads them: question_id, the 1-based order chosen, the text. */
    private static JSONArray surveyAnswers(JSONObject survey, JSONArray answers) throws Exception {
        JSONArray out = new JSONArray();
        for (int j = 0; answers != null && j < answers.length(); j++) {
            JSONObject a = answers.optJSONObject(j);
            if (a == null) continue;
            JSONArray orders = a.optJSONArray("orders");
            int order = 0;
            for (int k = 0; orders != null && k < orders.length(); k++) {
                if (orders.optInt(k, 0) > 0) order = orders.optInt(k);
            }
            out.put(new JSONObject().put("question_id", a.optString("question")).put("order", order)
                    .put("answers", a.optString("answers")).put("materials", a.optJSONArray("materials")));
        }
        return out;
    }
}
