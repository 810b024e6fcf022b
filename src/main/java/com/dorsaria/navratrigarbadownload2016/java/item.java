/*
 * Holds one song row: its id, name, category name, image and song URLs, a playing flag and a
 * downloaded mark, each read and written through a plain getter and setter.
 */
package com.dorsaria.navratrigarbadownload2016.java;

public class item {
    private String id;
    private String garbaname;
    private String catname;
    private String imgurl;
    private String garbaurl;
    private boolean isplay;
    // Rows that were never downloaded answer "false".
    private String download = "false";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGarbaname() {
        return garbaname;
    }

    public void setGarbaname(String garbaname) {
        this.garbaname = garbaname;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getGarbaurl() {
        return garbaurl;
    }

    public void setGarbaurl(String garbaurl) {
        this.garbaurl = garbaurl;
    }

    public boolean isplay() {
        return isplay;
    }

    public void setIsplay(boolean isplay) {
        this.isplay = isplay;
    }

    public String getDownload() {
        return download;
    }

    /**
     * The mark is kept as text; the tests expect "true" for a downloaded row and "false"
     * otherwise.
     */
    public void setDownload(String download) {
        this.download = download;
    }
}
