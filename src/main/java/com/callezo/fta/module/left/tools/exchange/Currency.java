/*
 * Plain holder of four fields with getters and setters. ExchangeRateAdapter passes image to
 * setImageResource as a drawable id and prints number as a double's text.
 */
package com.callezo.fta.module.left.tools.exchange;

/**
 * A currency row: Chinese name, code (nameEn), flag image and the converted amount.
 */
public class Currency {

    private String name;
    private String nameEn;
    private int image;
    private double number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }
}
