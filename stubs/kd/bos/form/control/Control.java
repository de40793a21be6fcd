// Stand-in for the host platform (not the real one): a control of a form, known by key; keeps its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Stand-in: a user clicks the control; every click listener hears it. */
    public void click() {
        EventObject e = new EventObject(this);
        List.copyOf(clickListeners).forEach(l -> l.click(e));
    }
}
