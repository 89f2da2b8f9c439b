package com.lornevan.enote.notepad.app;

/**
 * Names, namespace and defaults for the book's .bookinfo XML attributes and tags.
 */
public class BookInfoDef {

	public static final String DOT_BOOK_INFO = ".bookinfo";
	
	/**
	 * "LastEditorPageNumber" attribute
	 */
	public static final String LAST_EDITOR_PAGE_NUMBER = "LastEditorPageNumber";
	
	/**
	 * The XML namespace identifier, used as a name and not fetched.
	 */
	public static final String XMLNS = "http://schemas.elnovex.com/handwriting/2012/05/enote/BookInfo/1.0";
	
	// BookAttInfo Begin
	
	/**
	 * "BookType" attribute
	 */
	public static final String BOOK_TYPE = "BookType";
	
	/**
	 * "DateCreated" attribute
	 */
	public static final String DATECREATED = "DateCreated";
	
	/**
	 * "DateModified" attribute
	 */
	public static final String DATEMODIFIED = "DateModified";
	
	/**
	 * default value of "DateCreated"/"DateModified" attribute
	 */
	public static final String BOOK_ATT_INFO_DATE_FORMAT = "T";
	
	
	// BookAttInfo End
	

	// Paper Template Setting
	
	/**
	 * "PageTemplate" attribute
	 */
	public static final String PAGE_TEMPLATE = "PageTemplate";
	
	/**
	 * "Template" tag
	 */
	public static final String TAG_TEMPLATE = "Template";
	
	/**
	 * "PagePaper" attribute
	 */
	public static final String PAGE_PAPER = "PagePaper";
	
	/**
	 * default value of "PageTemplate" attribute
	 */
	public static final String BOOK_ATT_INFO_TEMPLATE_FORMAT = "standard";
}
