package com.calvotra.models;

import java.io.File;

/**
 * One file row of the results. A file is checked, that is proposed for deletion, until the user
 * or mapHashMapToList unchecks it.
 */
public class Duplicate {

    private File file;
    private boolean checked = true;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
