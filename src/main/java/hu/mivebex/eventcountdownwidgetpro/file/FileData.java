package hu.mivebex.eventcountdownwidgetpro.file;

import java.io.Serializable;

/**
 * A file that FileChooser lists and hands to Configure for import.
 */
public class FileData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public FileData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The list shows the name. */
    @Override
    public String toString() {
        return name;
    }
}
