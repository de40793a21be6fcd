// Stand-in for the host platform (not the real one): the kind of a confirm dialog.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete
}
