package unnamed;

import java.io.InputStream;

/**
 * The first-run network set-up (GameMenuHandler.configureNetwork calls it when no network
 * setting is saved; HttpSender runs it once before its first request). It picks the network
 * setting and saves it in the record store PET_OL_NetSet: 1 (the login address read from
 * /connect_b.o) when that file is present, otherwise 0 (the default login address, other_str
 * entry 5). A saved setting is kept unless a new set-up is asked for.
 */
public final class Bootstrap {

    public Bootstrap() {
    }

    public final void configure(boolean renew) {
        if (!renew && RecordStoreUtil.readStringRecord("PET_OL_NetSet", 1) != null) {
            GameUtil.loadNetSetting();
            return;
        }
        int setting = 0;
        InputStream stream = GameUtil.openResource(Config.pathParts[0] + "connect_b.o");
        if (stream != null) {
            setting = 1;
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        GameUtil.saveNetSetting(setting);
        GameUtil.loadNetSetting();
    }
}
