/*
 * Request bean on top of BaseForm that carries cafe and community ids, two element ids, paging
 * numbers and a search pattern. Each getter returns its field as stored and each setter stores its
 * argument unchanged, with no validation or filtering.
 */
package com.nortedor.encola.cafe.form;

import com.nortedor.enboard.form.BaseForm;

public class IconPickerForm extends BaseForm {
    private String cafeUrl;
    private String cmntId;
    private String ew;      // input 엘리먼트 아이디
    private String eh;      // input 엘리먼트 아이디
    /**
     * This field and the two int fields below stay 0 until set, and their setters accept any int,
     * zero and negative values included.
     */
    private int pc;         // 페이지당 아이콘 수
    private int lc;         // 열 수
    private int pn;         // 페이지 번호
    private String pattern; // 검색 패턴

    public String getCafeUrl() {
        return cafeUrl;
    }
    public String getCmntId() {
        return cmntId;
    }
    public String getEw() {
        return ew;
    }
    public String getEh() {
        return eh;
    }
    public int getPc() {
        return pc;
    }
    public int getLc() {
        return lc;
    }
    public int getPn() {
        return pn;
    }
    public String getPattern() {
        return pattern;
    }
    public void setCafeUrl(String cafeUrl) {
        this.cafeUrl = cafeUrl;
    }
    public void setCmntId(String cmntId) {
        this.cmntId = cmntId;
    }
    public void setEw(String ew) {
        this.ew = ew;
    }
    public void setEh(String eh) {
        this.eh = eh;
    }
    public void setPc(int pc) {
        this.pc = pc;
    }
    public void setLc(int lc) {
        this.lc = lc;
    }
    public void setPn(int pn) {
        this.pn = pn;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
