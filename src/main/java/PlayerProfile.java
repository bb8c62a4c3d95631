/*
 * Keeps three local players' names and coins, plus the account name, player name and password, in
 * record 1 of a record store named by the game id. The constructor reads that record when the
 * store has any. save copies the arrays into the fields, then writes the record, replacing record
 * 1 or adding it when the store is empty. Reading and writing keep one order: three name-and-coins
 * pairs, then the three strings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final public class PlayerProfile {
    public String storeName;
    public String[] names = {"PLAYER1", "PLAYER2", "PLAYER3"};
    public int[] coins = {200, 200, 200};
    public String accountName;
    public String playerName = "";
    public String playerPassword = "";
    public String sessionToken = "";

    // reads what this game saved on the phone; a new account keeps the three new players
    public PlayerProfile(String gameId, String accountName) {
        storeName = gameId;
        this.accountName = accountName;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                // A read that fails partway leaves the fields read so far changed and the rest at
                // their defaults.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int k = 0; k < 3; k++) {
                    names[k] = in.readUTF();
                    coins[k] = in.readInt();
                }
                this.accountName = in.readUTF();
                playerName = in.readUTF();
                playerPassword = in.readUTF();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void save(String[] names, int[] coins, int slot, String accountName, String playerName,
            String playerPassword) {
        // Only the first three entries of each array are copied, so both arrays must hold at least
        // three.
        for (int k = 0; k < 3; k++) {
            this.names[k] = names[k];
            this.coins[k] = coins[k];
        }
        this.accountName = accountName;
        this.playerName = playerName;
        this.playerPassword = playerPassword;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int k = 0; k < 3; k++) {
                out.writeUTF(names[k]);
                out.writeInt(coins[k]);
            }
            out.writeUTF(accountName);
            out.writeUTF(playerName);
            out.writeUTF(playerPassword);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
