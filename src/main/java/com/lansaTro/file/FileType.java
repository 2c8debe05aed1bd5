/*
 * Maps file paths to integer type codes and type codes to drawable resource ids, so a file list
 * can pick an icon for each entry. getFileType reads the extension after the last dot of an
 * existing file, and getResourceIdByType turns the resulting code into an icon. The isZip,
 * isDocument and isApk checks only test the path's ending, never the file itself, and their
 * extension lists differ from getFileType's: "docx" and "gz" match there but give TYPE_UNKNOWN in
 * getFileType.
 */
package com.lansaTro.file;

import com.lansaTro.camera.R;

import java.io.File;
import java.util.Locale;

public abstract class FileType {

    /**
     * Type codes are plain ints, not a contiguous range: TYPE_VEDIO is 19 while TYPE_RMVB and
     * TYPE_APK are 20 and 21, and 17 and 18 are unused.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_TXT = 2;
    public static final int TYPE_DOC = 3;
    public static final int TYPE_XLS = 4;
    public static final int TYPE_PPT = 5;
    public static final int TYPE_PDF = 6;
    public static final int TYPE_XML = 7;
    public static final int TYPE_CAJ = 8;
    public static final int TYPE_HTML = 9;
    public static final int TYPE_MP3 = 10;
    public static final int TYPE_RAR = 11;
    public static final int TYPE_ZIP = 12;
    public static final int TYPE_TAR = 13;
    public static final int TYPE_MP4 = 14;
    public static final int TYPE_3GP = 15;
    public static final int TYPE_AVI = 16;
    public static final int TYPE_RMVB = 20;
    public static final int TYPE_APK = 21;
    public static final int TYPE_VEDIO = 19;

    public static final int TYPE_FOLDER = -1;
    public static final int TYPE_OTHER = 100;
    /**
     * TYPE_OTHER and TYPE_UNKNOWN share the value 100, so no switch or comparison can tell them
     * apart.
     */
    public static final int TYPE_UNKNOWN = 100;

    public static final int CATEGORY_UNKNOWN = 0;
    public static final int CATEGORY_PICTURE = 1;
    public static final int CATEGORY_DOCUMENT = 2;

    private final static int[] mTypeCategoryInfo = new int[] {
        CATEGORY_UNKNOWN,
        CATEGORY_UNKNOWN,
    };

    /**
     * Several codes share one icon, e.g. all archive codes and every document code go to a common
     * drawable; the result is always some drawable id, never 0.
     */
    public static int getResourceIdByType(int fileType) {
        int resourceId;
        switch (fileType) {
            case TYPE_PICTURE:
                resourceId = R.drawable.type_picture;
                break;
            case TYPE_MP3:
                resourceId = R.drawable.type_mp3;
                break;
            case TYPE_RAR:
            case TYPE_ZIP:
            case TYPE_TAR:
            // Because TYPE_UNKNOWN equals TYPE_OTHER, an unknown file returned by getFileType gets
            // type_others here, not the type_unknow drawable of the default branch.
            case TYPE_OTHER:
                resourceId = R.drawable.type_others;
                break;
            case TYPE_FOLDER:
                resourceId = R.drawable.type_folder;
                break;
            case TYPE_MP4:
            case TYPE_AVI:
                resourceId = R.drawable.type_mp4;
                break;
            case TYPE_APK:
                resourceId = R.drawable.type_apk;
                break;
            case TYPE_TXT:
            case TYPE_DOC:
            case TYPE_XLS:
            case TYPE_PPT:
            case TYPE_PDF:
            case TYPE_XML:
            case TYPE_HTML:
                resourceId = R.drawable.type_txt;
                break;
            // Reached by codes with no case, such as TYPE_CAJ (8), TYPE_3GP (15), TYPE_VEDIO (19),
            // TYPE_RMVB (20) or any unlisted int.
            default:
                resourceId = R.drawable.type_unknow;
                break;
        }
        return resourceId;
    }

    /**
     * The initial TYPE_PICTURE is always overwritten, since every switch branch, including
     * default, assigns type.
     */
    public static int getFileType(String path) {
        int type = TYPE_PICTURE;
        File file = new File(path);
        // Existence is checked first, so a nonexistent path is TYPE_UNKNOWN whatever its
        // extension.
        if(!file.exists()){
            return TYPE_UNKNOWN;
        }
        // Takes the text after the last dot, lower-cased with the default locale: "IMG.Photo.JPG"
        // gives "jpg" and TYPE_PICTURE; a name with no dot gives index -1 + 1 = 0, so the whole
        // name, e.g. "readme", is compared and ends in default.
        String fileExt = file.getName().substring(
                file.getName().lastIndexOf(".") + 1,
                file.getName().length()).toLowerCase(Locale.getDefault());
        switch (fileExt){
            case "jpg":
                type = TYPE_PICTURE;
                break;
            case "gif":
                type = TYPE_PICTURE;
                break;
            case "png":
                type = TYPE_PICTURE;
                break;
            case "jpeg":
                type = TYPE_PICTURE;
                break;
            case "bmp":
                type = TYPE_PICTURE;
                break;
            case "txt":
                type = TYPE_TXT;
                break;
            case "doc":
                type = TYPE_DOC;
                break;
            case "xls":
                type = TYPE_XLS;
                break;
            case "ppt":
                type = TYPE_PPT;
                break;
            case "pdf":
                type = TYPE_PDF;
                break;
            case "xml":
                type = TYPE_XML;
                break;
            case "html":
                type = TYPE_HTML;
                break;
            case "mp3":
                type = TYPE_MP3;
                break;
            case "rar":
                type = TYPE_RAR;
                break;
            case "zip":
                type = TYPE_ZIP;
                break;
            case "tar":
                type = TYPE_TAR;
                break;
            case "mp4":
                type = TYPE_MP4;
                break;
            case "avi":
                type = TYPE_AVI;
                break;
            case "apk":
                type = TYPE_APK;
                break;
            // Unlisted extensions such as "docx", "htm" or "gz" land here even though isDocument
            // or isZip accept them.
            default:
                type = TYPE_UNKNOWN;
                break;
        }
        return type;
    }

    /**
     * Suffix test on the whole path, case-insensitive; "backup.tar.gz" is true here because it
     * ends in ".gz".
     */
    public static boolean isZip(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".zip") || p.endsWith(".rar")
                || p.endsWith(".tar") || p.endsWith(".gz") ? true : false;
    }

    /**
     * PDF files are not included here, although getFileType gives them their own TYPE_PDF code.
     */
    public static boolean isDocument(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".txt") || p.endsWith(".doc") || p.endsWith(".docx")
                || p.endsWith(".xls") || p.endsWith(".xlsx")
                || p.endsWith(".ppt") || p.endsWith(".pptx")
                || p.endsWith(".xml") || p.endsWith(".html") || p.endsWith(".htm")
                ? true : false;
    }

    /**
     * Case-insensitive suffix test only; the file need not exist.
     */
    public static boolean isApk(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".apk") ? true : false;
    }

}
