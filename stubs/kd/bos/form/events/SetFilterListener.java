// Stand-in for the host platform (not the real one): hears a list's set-filter event.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent e);
}
