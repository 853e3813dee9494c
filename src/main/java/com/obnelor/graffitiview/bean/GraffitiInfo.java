/*
 * Holds saved web graffiti as a tree: one file id, a list of pages, each page a list of drawn
 * items, and each item a list of points. Reading a stroke means calling getGraffitiPage, then
 * getGraffitiData on a page, then getCoordinates on an item. Every list is null until it is set.
 * The CoordinatesBean at the bottom is also the point type of AddGraffitiBean's objdata, so the
 * two beans can share point lists directly.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

/**
 * 网页涂鸦：每个文件各页的笔迹
 */
public class GraffitiInfo {
    private int fileId;
    /**
     * Null until set. This class has no lookup by page number, so finding a page means scanning
     * the currentPage values.
     */
    private List<GraffitiPageBean> graffitiPage;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public List<GraffitiPageBean> getGraffitiPage() {
        return graffitiPage;
    }

    public void setGraffitiPage(List<GraffitiPageBean> graffitiPage) {
        this.graffitiPage = graffitiPage;
    }

    public static class GraffitiPageBean {
        /**
         * A plain int with no range check; nothing here fixes whether pages count from 0 or 1.
         */
        private int currentPage;
        private List<GraffitiDataBean> graffitiData;

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public List<GraffitiDataBean> getGraffitiData() {
            return graffitiData;
        }

        public void setGraffitiData(List<GraffitiDataBean> graffitiData) {
            this.graffitiData = graffitiData;
        }

        /**
         * One drawn item: an int id, plus colour, shape and text as strings, plus its points.
         */
        public static class GraffitiDataBean {
            private int graffitiId;
            private String graffitiColor;
            private String graffitiShape;
            /**
             * Nothing here ties text or coordinates to a particular shape, so either, both or
             * neither may be set.
             */
            private String graffitiText;
            private List<CoordinatesBean> coordinates;

            public int getGraffitiId() {
                return graffitiId;
            }

            public void setGraffitiId(int graffitiId) {
                this.graffitiId = graffitiId;
            }

            public String getGraffitiColor() {
                return graffitiColor;
            }

            public void setGraffitiColor(String graffitiColor) {
                this.graffitiColor = graffitiColor;
            }

            public String getGraffitiShape() {
                return graffitiShape;
            }

            public void setGraffitiShape(String graffitiShape) {
                this.graffitiShape = graffitiShape;
            }

            public String getGraffitiText() {
                return graffitiText;
            }

            public void setGraffitiText(String graffitiText) {
                this.graffitiText = graffitiText;
            }

            public List<CoordinatesBean> getCoordinates() {
                return coordinates;
            }

            public void setCoordinates(List<CoordinatesBean> coordinates) {
                this.coordinates = coordinates;
            }

            /**
             * Float point. For example, new CoordinatesBean(12.5f, 40f) gives x 12.5 and y 40.
             */
            public static class CoordinatesBean {
                private float x;
                private float y;

                /**
                 * Leaves x and y at 0, to be filled through the setters.
                 */
                public CoordinatesBean() {
                }

                public CoordinatesBean(float x, float y) {
                    this.x = x;
                    this.y = y;
                }

                public float getX() {
                    return x;
                }

                public void setX(float x) {
                    this.x = x;
                }

                public float getY() {
                    return y;
                }

                public void setY(float y) {
                    this.y = y;
                }

            }

        }

    }

}
