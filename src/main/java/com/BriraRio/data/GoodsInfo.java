package com.BriraRio.data;

/**
 * 抵用券对应的商品信息(本地表GoodsInfo).
 */
public class GoodsInfo {
    private int id = -1;
    private String name;
    private String fileUrlForSD;
    private String fileUrlForProbation;
    private String fileSizeSd;
    private String fileSizeProbation;
    private String isCopySd;
    private String isCopy;
    private String extSd;
    private String extTr;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUrlForSD() {
        return fileUrlForSD;
    }

    public void setFileUrlForSD(String fileUrlForSD) {
        this.fileUrlForSD = fileUrlForSD;
    }

    public String getFileUrlForProbation() {
        return fileUrlForProbation;
    }

    public void setFileUrlForProbation(String fileUrlForProbation) {
        this.fileUrlForProbation = fileUrlForProbation;
    }

    public String getFileSizeSd() {
        return fileSizeSd;
    }

    public void setFileSizeSd(String fileSizeSd) {
        this.fileSizeSd = fileSizeSd;
    }

    public String getFileSizeProbation() {
        return fileSizeProbation;
    }

    public void setFileSizeProbation(String fileSizeProbation) {
        this.fileSizeProbation = fileSizeProbation;
    }

    public String getIsCopySd() {
        return isCopySd;
    }

    public void setIsCopySd(String isCopySd) {
        this.isCopySd = isCopySd;
    }

    public String getIsCopy() {
        return isCopy;
    }

    public void setIsCopy(String isCopy) {
        this.isCopy = isCopy;
    }

    public String getExtSd() {
        return extSd;
    }

    public void setExtSd(String extSd) {
        this.extSd = extSd;
    }

    public String getExtTr() {
        return extTr;
    }

    public void setExtTr(String extTr) {
        this.extTr = extTr;
    }
}
