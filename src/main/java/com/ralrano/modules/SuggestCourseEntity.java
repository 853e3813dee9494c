/*
 * Holds a recommended-course reply: a top-level jump target plus a list of user tasks, each with
 * an icon, its own jump target and a data block of id, title and ratio. Every field carries
 * @SerializedName, so the annotations fix the JSON key names and the Java field names can change
 * freely.
 */
package com.ralrano.modules;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 推荐课程 (recommended courses) as notification/learner/usertask/course-recommend/ returns them; read with Gson.
 * jump_to names the column of the study tab that "more" opens.
 */
public class SuggestCourseEntity {

    /**
     * Both levels have a jump_to key; this one belongs to the whole reply, the one in
     * UsertasksBean to a single task.
     */
    @SerializedName("jump_to")
    private int jumpTo;
    @SerializedName("usertasks")
    private List<UsertasksBean> usertasks;

    public int getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(int jumpTo) {
        this.jumpTo = jumpTo;
    }

    public List<UsertasksBean> getUsertasks() {
        return usertasks;
    }

    public void setUsertasks(List<UsertasksBean> usertasks) {
        this.usertasks = usertasks;
    }

    /**
     * Static nested, so it needs no enclosing SuggestCourseEntity to be created.
     */
    public static class UsertasksBean {
        @SerializedName("icon")
        private String icon;
        @SerializedName("jump_to")
        private int jumpTo;
        @SerializedName("data")
        private DataBean data;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getJumpTo() {
            return jumpTo;
        }

        public void setJumpTo(int jumpTo) {
            this.jumpTo = jumpTo;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            @SerializedName("id")
            private int id;
            @SerializedName("title")
            private String title;
            /**
             * ratio is a float, so fractional values keep their decimals; LearnRecordEntity holds
             * its ratio as an int.
             */
            @SerializedName("ratio")
            private float ratio;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public float getRatio() {
                return ratio;
            }

            public void setRatio(float ratio) {
                this.ratio = ratio;
            }
        }
    }
}
