/*
 * Holds one language's title and content for a notice, linked by noticeId. NoticeVO indexes these
 * by langKnd.
 */
package com.nortedor.encola.common.vo;

public class NoticeLangVO extends BaseVO {

    private long id;

    private long noticeId;

    /**
     * Key under which NoticeVO.setNoticeLangList stores this entry; a later entry with the same
     * value replaces an earlier one there.
     */
    private String langKnd;

    private String title;
        
    private String content;
    
    private String contentOrg;
    
    
    public long getId() {
		return id;
	}
    
	public long getNoticeId() {
		return noticeId;
	}
	
	public String getLangKnd() {
		return langKnd;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	public String getContentOrg() {
		return contentOrg;
	}
	
	public void setId(final long value) {
		this.id = value;
	}

	public void setNoticeId(final long value) {
		this.noticeId = value;
	}

	public void setLangKnd(final String value) {
		this.langKnd = value;
	}

	public void setTitle(final String value) {
		this.title = value;
	}

	// Keeps the original markup and a tag-stripped copy
	public void setContent(final String value) {
		// contentOrg has no separate setter, so both content fields change only through this
		// method.
		this.contentOrg = value;
		this.content = removeTag(value);		
	}
	
}
