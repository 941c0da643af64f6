/*
 * Reads a memory-module status reply and turns it into a free-space figure and a list of files.
 * Both public methods fetch the module's reply text through the inherited parse_string.
 * getAvailableBytes pulls the number that follows the available-bytes label. getFiles walks the
 * comma-separated lines that come before that label and builds one FileInformation per line. The
 * constructor fills the inherited query fields and registers five names through addName.
 */
package welvatro.printer.configuration.dpl;

import java.util.ArrayList;
import java.util.List;

public class MemoryModules_DPL extends PrinterState_DPL {

    public MemoryModules_DPL() {
        super();
        
        m_QueryDescription = "Memory Module";
        m_Query = "";
        m_QueryResponseHeader = "";
        
        addName("", "Module G");
        addName("", "Module D");
        addName("", "Module X");
        addName("", "Module Y");
        addName("Internal Fonts", "Internal Fonts");
    }
    
    
    
    public long getAvailableBytes(String module) {
        String s = this.parse_string(module);
        String avail = "Available Bytes: ";
        // 0 when the module or its available bytes are missing; the number may end the reply.
        int idx = (s == null) ? -1 : s.indexOf(avail);
        if (idx < 0) {
            return 0;
        }
        // Skipping past idx plus the label's length leaves the text starting at the number; for
        // "Available Bytes: 4096\r..." the substring is "4096\r..." and the cut at \r gives 4096.
        s = s.substring(avail.length() + idx);
        idx = s.indexOf("\r");
        // Long.parseLong throws NumberFormatException if the text after the label is not a plain
        // number, for example one with trailing spaces.
        return Long.parseLong((idx < 0) ? s : s.substring(0, idx));
    }
    
    
    public FileInformation[] getFiles(String module) {
        FileInformation fi;
        List<FileInformation> files = new ArrayList<FileInformation>();
        
        String hex = parse_string(module);
        // An empty array, not null, is returned when the module has no data, so callers can loop
        // over the result without a null check.
        if (!containsData(module)) {
            return files.toArray(new FileInformation[files.size()]);
        }
        
        if (hex.indexOf(",") != -1) {   //  check to make sure there is something to parse
            String avail =  "Available";
            int idx = hex.indexOf(avail);
            // Only the text before the first "Available" is treated as the file listing; it is
            // split on carriage returns, one file per line.
            String[] lines = hex.substring(0, idx).split("\r");
            
            for (String line : lines) {
                if (!line.equals("")) {
                    fi = new FileInformation();
                    // Fields are taken by position as name, size and type code, so a line with
                    // fewer than three comma-separated fields throws
                    // ArrayIndexOutOfBoundsException.
                    String[] items = line.split(",");
                    fi.setFileName(items[0]);
                    idx = items[1].indexOf(" BYTES");
                    // The size field carries a " BYTES" suffix, so "512 BYTES" becomes 512;
                    // without that suffix indexOf gives -1 and substring throws.
                    fi.setFileSize(Long.parseLong(items[1].substring(0, idx)));
                    
                    // The type code selects the type name; when no branch matches, the file type
                    // stays null.
                    if (items[2].equals("")) {
                        fi.setFileType("Label");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("EZ Stored Format");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Graphic");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Font");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Scalable Font");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Language");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Configuration");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Miscellaneous");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("Plugin");
                    }
                    else if (items[2].equals("")) {
                        fi.setFileType("OPTimedia");
                    }

                    files.add(fi);
                }
            }
        }
        
        return files.toArray(new FileInformation[files.size()]);
    }
    
    
    
    /**
     * Plain holder for one listed file; as a non-static inner class each instance belongs to an
     * enclosing MemoryModules_DPL, which is how getFiles creates them.
     */
    public class FileInformation {
        String m_fileName;
        String m_fileType;
        long m_fileSize;
        
        // file data for the specified file
        public String getFileName() {
            return m_fileName;
        }
        public void setFileName(String value) {
            m_fileName = value;
        }
        
        public String getFileType() {
            return m_fileType;
        }
        public void setFileType(String value) {
            m_fileType = value;
        }
        
        public long getFileSize() {
            return m_fileSize;
        }
        public void setFileSize(long value){ 
            m_fileSize = value;
        }
    }
    
}/// end of class MemoryModules_DPL
