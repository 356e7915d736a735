package it.garnotix.self_db;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f110021;

        private string() {
        }
    }
}
