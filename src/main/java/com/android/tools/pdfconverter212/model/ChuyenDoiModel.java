package com.android.tools.pdfconverter212.model;

/**
 * One conversion direction: two icon resources and its label.
 */
public class ChuyenDoiModel {
    private final int image1;
    private final int image2;
    private final String tenChuyenDoi;

    public ChuyenDoiModel(int image1, int image2, String tenChuyenDoi) {
        this.image1 = image1;
        this.image2 = image2;
        this.tenChuyenDoi = tenChuyenDoi;
    }

    public int getImage1() {
        return image1;
    }

    public int getImage2() {
        return image2;
    }

    public String getTenChuyenDoi() {
        return tenChuyenDoi;
    }
}
