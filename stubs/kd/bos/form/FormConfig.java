// Stand-in for the host platform (not the real one): the configuration of a form: the app it belongs to.
package kd.bos.form;

public class FormConfig {
    private final String appId;

    public FormConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
