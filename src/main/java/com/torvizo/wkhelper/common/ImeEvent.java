/*
 * Describes one input-method event: its phase (start, change or finish), the current text, some
 * flags and a version number, serializable as a whole; toString leaves out isStarted and
 * isFinished.
 */
package com.torvizo.wkhelper.common;

import java.io.Serializable;

public final class ImeEvent implements Serializable {

    public enum ImeEventType {
        IME_START_INPUT, IME_INPUT_CHANGE, IME_FINISH_INPUT
    }

    public ImeEventType status = null;
    public String text = "";
    public boolean isProtocolJar = false;
    public boolean isStarted = false;
    public boolean isFinished = false;
    public int version = 0;

    public ImeEvent(ImeEventType status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ImeEvent{" + "status=" + this.status + ", text='" + this.text + '\'' + ", isProtocolJar=" + this.isProtocolJar + ", version=" + this.version + '}';
    }
}
