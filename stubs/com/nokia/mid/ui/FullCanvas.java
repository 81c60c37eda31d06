// Stand-in for Nokia's UI API class com.nokia.mid.ui.FullCanvas, written from the
// game's calls: on a Nokia phone the device provides it. A Canvas that takes the
// whole screen, with no title or command area, so the soft keys reach keyPressed.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
