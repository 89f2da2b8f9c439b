package com.elnovex.util.eoxml;

public interface EoxmlConst {
    // The current specific value being used.
    public static final float VERSION_NUM = 1.0f;
    static final String VERSION = "1.0";

    /**
     * The format of the default Document in EOXML
     */
    static final String FORMAT_DOCUMENT = "DocumentInfo";

    /**
     * The format of the default App in EOXML
     */
    static final String FORMAT_APP = "Config";

    /**
     * The time format stored in EOXML
     */
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Size threshold in bytes for an EOXML file.
     */
    static final int MIN_EOXML_FILE_SIZE = 280;

    // To identify the encoding method and compression method.
    static final int STORED = 0x00;
    /**
     * Method code for AES encoding, alongside STORED for no encoding.
     */
    static final int AES = 0x63;

    /**
     * Namespace prefix. getNameSpace appends application/format/version to it, and the getAppName,
     * getFormatName and getVersion helpers split that tail back apart.
     */
    static final String TAG_PREFIX = "http://schemas.elnovex.com/handwriting/2012/05/";
    static final String TAG_DOCUMENT = "DocumentProperties";
    static final String TAG_CONFIG = "ConfigProperties";

    static final String APP_EDRAFT = "edraft";
    static final String APP_ECLIP = "eclip";
    static final String APP_ENOTE = "enote";
    static final String APP_EDRAW = "edraw";

    // Common meaning nodes. Default in document.xml
    static final String TITLE = "Title";
    static final String AUTHOR = "Author";
    static final String DATE_CREATED = "DateCreated";
    static final String DATE_MODIFIED = "DateModified";
    // Common meaning nodes. Default in config.xml
    static final String APP_VERSION = "AppVersion";

    // File used to represent the structure of the contents of EOXML.
    static final String FILE_DOCUMENT = "document.xml";
    static final String FILE_MAIN = "ink/main";
    static final String FILE_RECOVERY = "recovery/recovery.txt";

    // Directory structure in EOXML
    static final String PATH_IINK = "iink/main/";
    static final String PATH_MEDIA = "ink/media/";
    static final String PATH_IMAGE = "ink/image/";
    static final String PATH_IMAGE_CONFIG = PATH_IMAGE + "config.xml";
    static final String PATH_PREVIEW = "preview/";
    static final String PATH_RECOVERY = "recovery/";

}
