/*
 * Lists the export formats and maps each one to its file extension.
 */
package com.elnovex.enote.draft.function.export;

public class Media {

	public enum ExportFormat {
        Word, Text;
        
        public String postfix() {
            switch(this) {
	            case Word: return ".docx";
	            case Text: return ".txt";
            }
            return null;
        }
    }
}
