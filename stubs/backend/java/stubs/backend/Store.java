// Stand-in backend (see Backend): what the server keeps in memory: accounts and their tokens, the SMS and captcha
// codes it has sent, and the records users store (tables by name).
package stubs.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();

    public static final class Account {
        public final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        public final String phone;
        /** The current password, as the stand-in decrypted it from what the app sent. */
        public String password;
        public String name = "";
        public String idCard = "";
        public String nickname = "";
        public String headimgurl = "";
        /** "1" person, "2" legal person (enterprise). */
        public String type = "1";
        public final Map<String, Object> extra = new ConcurrentHashMap<>();

        Account(String phone) {
            this.phone = phone;
        }
    }

    public Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    public Account register(String phone, String password) {
        Account a = new Account(phone);
        a.password = password;
        a.nickname = phone;
        accounts.put(phone, a);
        return a;
    }

    /** A new session token for the account; older ones stay valid until logout. */
    public String login(Account a) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, a);
        return t;
    }

    public void logout(String token) {
        if (token != null) tokens.remove(token);
    }

    public Account byToken(String token) {
        return tokens.get(token);
    }

    /** Sends (records) a new 6-digit SMS code for the phone and returns it. */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The last SMS code sent to the phone (what the user reads on the phone). */
    public String lastSms(String phone) {
        return smsCodes.get(phone);
    }

    /** True once when the code matches the last one sent to the phone; the code is then used up. */
    public boolean checkSms(String phone, String code) {
        return code != null && phone != null && smsCodes.remove(phone, code);
    }

    /** A new 4-character captcha for the key (a device or phone), returned so that the image can show it. */
    public String newCaptcha(String key) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        captchas.put(key, sb.toString());
        return sb.toString();
    }

    public String lastCaptcha(String key) {
        return captchas.get(key);
    }

    public boolean checkCaptcha(String key, String code) {
        String c = captchas.get(key);
        return c != null && code != null && c.equalsIgnoreCase(code);
    }

    /** A named table of records (appointments, feedback, comments, ...), created empty on first use. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
    }

    /** A new record in a table, with a fresh "id". */
    public Map<String, Object> insert(String table, Map<String, Object> fields) {
        Map<String, Object> row = new LinkedHashMap<>(fields);
        row.putIfAbsent("id", String.valueOf(table(table).size() + 1));
        table(table).add(row);
        return row;
    }
}
