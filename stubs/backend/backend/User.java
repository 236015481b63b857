/* Part of the backend stand-in (see Backend.java): one user account and what it has done. */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class User {
    public final String uid;
    public final String uidCode;
    public String loginToken;
    public String phone;
    public String nickname;
    public String master = "";
    public int coin;
    public long money;
    /** Site messages ids this user opened. */
    public final Set<String> opened = new LinkedHashSet<>();
    /** uids of the users who bound this one as their master. */
    public final List<String> students = new ArrayList<>();
    /** The points ledger: {title, amount, time}. */
    public final List<Object[]> ledger = new ArrayList<>();

    User(String uid, String phone) {
        this.uid = uid;
        this.uidCode = "c" + uid;
        this.loginToken = UUID.randomUUID().toString();
        this.phone = phone == null ? "" : phone;
        this.nickname = "用户" + uid;
    }

    public void earn(String title, int coins) {
        coin += coins;
        ledger.add(new Object[]{title, coins, System.currentTimeMillis() / 1000});
    }
}
