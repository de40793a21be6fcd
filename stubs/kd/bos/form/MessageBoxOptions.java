// Stand-in for the host platform (not the real one): the buttons of a confirm dialog.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel
}
