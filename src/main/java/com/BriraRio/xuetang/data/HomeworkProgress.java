package com.BriraRio.xuetang.data;

import java.io.Serializable;
import java.util.List;

/**
 * 作业完成进度.
 */
public class HomeworkProgress implements Serializable {
    private String homeworksId;
    private String classesId;
    private String title;
    private String content;
    private List<Progress> progresses;

    public String getHomeworksId() {
        return homeworksId;
    }

    public void setHomeworksId(String homeworksId) {
        this.homeworksId = homeworksId;
    }

    public String getClassesId() {
        return classesId;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Progress> getProgresses() {
        return progresses;
    }

    public void setProgresses(List<Progress> progresses) {
        this.progresses = progresses;
    }

    /** 单个班级的完成情况. */
    public static class Progress implements Serializable {
        private int classId;
        private int grade;
        private int classnum;
        private int repeat;
        private int totalnum;
        private int finishednum;

        public int getClassId() {
            return classId;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        public int getClassnum() {
            return classnum;
        }

        public void setClassnum(int classnum) {
            this.classnum = classnum;
        }

        public int getRepeat() {
            return repeat;
        }

        public void setRepeat(int repeat) {
            this.repeat = repeat;
        }

        public int getTotalnum() {
            return totalnum;
        }

        public void setTotalnum(int totalnum) {
            this.totalnum = totalnum;
        }

        public int getFinishednum() {
            return finishednum;
        }

        public void setFinishednum(int finishednum) {
            this.finishednum = finishednum;
        }
    }
}
