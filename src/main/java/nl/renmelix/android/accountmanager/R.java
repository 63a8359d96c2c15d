package nl.renmelix.android.accountmanager;

public final class R {

    public static final class string {
        public static final int error_single_account_allowed = 2131296344;
        public static final int button_sign_out = 2131296278;
        public static final int dialog_msg_different_account = 2131296312;
    }
}
