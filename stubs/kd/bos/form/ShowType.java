// Stand-in for the host platform (not the real one): how an opened form is shown.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, NonModal
}
