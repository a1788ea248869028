// A small stand-in for the AndroidPdfViewer library's PDFView (the library is not served), written
// from the app's calls (PDFViewActivity: fromFile(file).enableAntialiasing(true).spacing(10).load()).
// It renders no PDF: it is a plain text view that shows which file it was given once load() runs.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {

    private File file;

    public PDFView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setGravity(Gravity.CENTER);
    }

    /** Starts the configuration for a document read from a file. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The file given to the last load(), or null. */
    public File getFile() {
        return file;
    }

    public class Configurator {

        private final File source;
        private boolean antialiasing = true;
        private int spacing = 0;

        private Configurator(File source) {
            this.source = source;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.antialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /** Shows the file's name (nothing when no file was given). */
        public void load() {
            file = source;
            setText(source != null ? source.getName() : "");
        }
    }
}
