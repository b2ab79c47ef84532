/*
 * Holds groups of files sorted into extension-named categories. Each category is a map from a Long
 * key to a list of files, so a scan's output can travel as one object. Every field is read and
 * written only through its own plain getter and setter. No method reads one field to fill another,
 * so callers decide both what the keys mean and which categories get filled. HashMap, ArrayList,
 * File and Long are all serializable, so the whole object can be serialized when the stored maps
 * are of those types.
 */
package com.calvotra.models;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every field starts null and stays null until its setter runs, so a caller must null-check any
 * getter result for a category the producer did not fill.
 */
public class DuplicateResults implements Serializable {

    /**
     * Each map below is independent of the others: setting one never touches another, and nothing
     * stops the same File object from being placed in more than one map.
     */
    private HashMap<Long, ArrayList<File>> apk;
    private HashMap<Long, ArrayList<File>> zip;

    /**
     * Contact-card and audio extension groups follow, each with its own map.
     */
    private HashMap<Long, ArrayList<File>> vcf;
    private HashMap<Long, ArrayList<File>> mp3;
    private HashMap<Long, ArrayList<File>> aac;
    private HashMap<Long, ArrayList<File>> amr;
    private HashMap<Long, ArrayList<File>> m4a;
    private HashMap<Long, ArrayList<File>> ogg;
    private HashMap<Long, ArrayList<File>> wav;
    private HashMap<Long, ArrayList<File>> flac;

    // Videos
    private HashMap<Long, ArrayList<File>> _3gp;
    /**
     * Video groups; the _3gp field above shares this block.
     */
    private HashMap<Long, ArrayList<File>> mp4;
    private HashMap<Long, ArrayList<File>> mkv;
    private HashMap<Long, ArrayList<File>> webm;

    // Images
    private HashMap<Long, ArrayList<File>> jpg;
    /**
     * jpg and jpeg are kept in separate maps; nothing in this class merges them.
     */
    private HashMap<Long, ArrayList<File>> jpeg;
    private HashMap<Long, ArrayList<File>> png;
    private HashMap<Long, ArrayList<File>> bmp;
    private HashMap<Long, ArrayList<File>> gif;

    // Documents
    private HashMap<Long, ArrayList<File>> doc;
    private HashMap<Long, ArrayList<File>> docx;
    private HashMap<Long, ArrayList<File>> html;
    private HashMap<Long, ArrayList<File>> pdf;
    private HashMap<Long, ArrayList<File>> txt;
    private HashMap<Long, ArrayList<File>> xml;
    private HashMap<Long, ArrayList<File>> xlsx;

    /**
     * Script, style and data-file groups, with the same map shape as the rest.
     */
    private HashMap<Long, ArrayList<File>> js;
    private HashMap<Long, ArrayList<File>> css;
    private HashMap<Long, ArrayList<File>> dat;

    /**
     * These last three groups are stored and exposed exactly like the extension groups above; the
     * class treats them no differently.
     */
    private HashMap<Long, ArrayList<File>> cache;
    private HashMap<Long, ArrayList<File>> nomedia;
    private HashMap<Long, ArrayList<File>> emptyshow;

    /**
     * Returns the stored map itself, not a copy, so changes a caller makes to the map or its lists
     * change this object; every getter below behaves the same way.
     */
    public HashMap<Long, ArrayList<File>> getApk() {
        return apk;
    }

    /**
     * Stores the given reference as-is, including null, which replaces any earlier map; every
     * setter below behaves the same way.
     */
    public void setApk(HashMap<Long, ArrayList<File>> apk) {
        this.apk = apk;
    }

    public HashMap<Long, ArrayList<File>> getZip() {
        return zip;
    }

    public void setZip(HashMap<Long, ArrayList<File>> zip) {
        this.zip = zip;
    }

    public HashMap<Long, ArrayList<File>> getVcf() {
        return vcf;
    }

    public void setVcf(HashMap<Long, ArrayList<File>> vcf) {
        this.vcf = vcf;
    }

    public HashMap<Long, ArrayList<File>> getMp3() {
        return mp3;
    }

    public void setMp3(HashMap<Long, ArrayList<File>> mp3) {
        this.mp3 = mp3;
    }

    public HashMap<Long, ArrayList<File>> getAac() {
        return aac;
    }

    public void setAac(HashMap<Long, ArrayList<File>> aac) {
        this.aac = aac;
    }

    public HashMap<Long, ArrayList<File>> getAmr() {
        return amr;
    }

    public void setAmr(HashMap<Long, ArrayList<File>> amr) {
        this.amr = amr;
    }

    public HashMap<Long, ArrayList<File>> getM4a() {
        return m4a;
    }

    public void setM4a(HashMap<Long, ArrayList<File>> m4a) {
        this.m4a = m4a;
    }

    public HashMap<Long, ArrayList<File>> getOgg() {
        return ogg;
    }

    public void setOgg(HashMap<Long, ArrayList<File>> ogg) {
        this.ogg = ogg;
    }

    public HashMap<Long, ArrayList<File>> getWav() {
        return wav;
    }

    public void setWav(HashMap<Long, ArrayList<File>> wav) {
        this.wav = wav;
    }

    public HashMap<Long, ArrayList<File>> getFlac() {
        return flac;
    }

    public void setFlac(HashMap<Long, ArrayList<File>> flac) {
        this.flac = flac;
    }

    /**
     * The leading underscore is needed because a Java identifier cannot start with a digit, and
     * the getter and setter names carry it too.
     */
    public HashMap<Long, ArrayList<File>> get_3gp() {
        return _3gp;
    }

    public void set_3gp(HashMap<Long, ArrayList<File>> _3gp) {
        this._3gp = _3gp;
    }

    public HashMap<Long, ArrayList<File>> getMp4() {
        return mp4;
    }

    public void setMp4(HashMap<Long, ArrayList<File>> mp4) {
        this.mp4 = mp4;
    }

    public HashMap<Long, ArrayList<File>> getMkv() {
        return mkv;
    }

    public void setMkv(HashMap<Long, ArrayList<File>> mkv) {
        this.mkv = mkv;
    }

    public HashMap<Long, ArrayList<File>> getWebm() {
        return webm;
    }

    public void setWebm(HashMap<Long, ArrayList<File>> webm) {
        this.webm = webm;
    }

    public HashMap<Long, ArrayList<File>> getJpg() {
        return jpg;
    }

    public void setJpg(HashMap<Long, ArrayList<File>> jpg) {
        this.jpg = jpg;
    }

    public HashMap<Long, ArrayList<File>> getJpeg() {
        return jpeg;
    }

    public void setJpeg(HashMap<Long, ArrayList<File>> jpeg) {
        this.jpeg = jpeg;
    }

    public HashMap<Long, ArrayList<File>> getPng() {
        return png;
    }

    public void setPng(HashMap<Long, ArrayList<File>> png) {
        this.png = png;
    }

    public HashMap<Long, ArrayList<File>> getBmp() {
        return bmp;
    }

    public void setBmp(HashMap<Long, ArrayList<File>> bmp) {
        this.bmp = bmp;
    }

    public HashMap<Long, ArrayList<File>> getGif() {
        return gif;
    }

    public void setGif(HashMap<Long, ArrayList<File>> gif) {
        this.gif = gif;
    }

    public HashMap<Long, ArrayList<File>> getDoc() {
        return doc;
    }

    public void setDoc(HashMap<Long, ArrayList<File>> doc) {
        this.doc = doc;
    }

    public HashMap<Long, ArrayList<File>> getDocx() {
        return docx;
    }

    public void setDocx(HashMap<Long, ArrayList<File>> docx) {
        this.docx = docx;
    }

    public HashMap<Long, ArrayList<File>> getHtml() {
        return html;
    }

    public void setHtml(HashMap<Long, ArrayList<File>> html) {
        this.html = html;
    }

    public HashMap<Long, ArrayList<File>> getPdf() {
        return pdf;
    }

    public void setPdf(HashMap<Long, ArrayList<File>> pdf) {
        this.pdf = pdf;
    }

    public HashMap<Long, ArrayList<File>> getTxt() {
        return txt;
    }

    public void setTxt(HashMap<Long, ArrayList<File>> txt) {
        this.txt = txt;
    }

    public HashMap<Long, ArrayList<File>> getXml() {
        return xml;
    }

    public void setXml(HashMap<Long, ArrayList<File>> xml) {
        this.xml = xml;
    }

    public HashMap<Long, ArrayList<File>> getXlsx() {
        return xlsx;
    }

    public void setXlsx(HashMap<Long, ArrayList<File>> xlsx) {
        this.xlsx = xlsx;
    }

    public HashMap<Long, ArrayList<File>> getJs() {
        return js;
    }

    public void setJs(HashMap<Long, ArrayList<File>> js) {
        this.js = js;
    }

    public HashMap<Long, ArrayList<File>> getCss() {
        return css;
    }

    public void setCss(HashMap<Long, ArrayList<File>> css) {
        this.css = css;
    }

    public HashMap<Long, ArrayList<File>> getDat() {
        return dat;
    }

    public void setDat(HashMap<Long, ArrayList<File>> dat) {
        this.dat = dat;
    }

    public HashMap<Long, ArrayList<File>> getCache() {
        return cache;
    }

    public void setCache(HashMap<Long, ArrayList<File>> cache) {
        this.cache = cache;
    }

    public HashMap<Long, ArrayList<File>> getNomedia() {
        return nomedia;
    }

    public void setNomedia(HashMap<Long, ArrayList<File>> nomedia) {
        this.nomedia = nomedia;
    }

    /**
     * Adding a category means adding a field plus a getter and setter like these, since nothing
     * here enumerates the fields dynamically.
     */
    public HashMap<Long, ArrayList<File>> getEmptyshow() {
        return emptyshow;
    }

    public void setEmptyshow(HashMap<Long, ArrayList<File>> emptyshow) {
        this.emptyshow = emptyshow;
    }
}
