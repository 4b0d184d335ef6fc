package configmenu;

import android.view.View;
import android.view.ViewStub;

public class ConfigMenuUtils {
    public static View inflateStub(ViewStub stub) {
        return stub.inflate();
    }

    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
