// Stand-in for the accounts server's client library: the client of the settings records.
package jetbrains.jetpass.client.accounts;

import java.util.Calendar;

import jetbrains.jetpass.api.settings.BackupSettings;
import jetbrains.jetpass.client.BaseFilter;
import jetbrains.jetpass.client.FieldPartial;
import jetbrains.jetpass.rest.dto.BackupSettingsJSON;
import jetbrains.jetpass.rest.dto.BackupStatusJSON;
import jetbrains.jetpass.rest.dto.SettingsJSON;
import jetbrains.mps.webr.rpc.rest.json.common.runtime.Page;

public class SettingClient extends ItemClient<SettingsJSON> {

  public SettingClient(AccountsServer server, String author) {
    super(server, author, SettingsJSON.class);
  }

  public Page<SettingsJSON> getSettingPage(BaseFilter filter, FieldPartial<?> partial) {
    return page(filter);
  }

  public SettingsJSON getSetting(String id, FieldPartial<?> partial) {
    return get(id);
  }

  public void updateSetting(String id, SettingsJSON change) {
    update(id, change);
  }

  /**
   * Checks that a test message could go to the contact with these settings; nothing is sent.
   */
  public void test(String id, String contact, FieldPartial<?> partial) {
    myServer.master(SettingsJSON.class, id);
    if (contact == null || contact.length() == 0) {
      throw AccountsServer.error(400, "Contact is required");
    }
  }

  /**
   * Records a backup in the backup settings and answers its status.
   */
  public BackupSettings.Status backupData(FieldPartial<?> partial) {
    synchronized (myServer) {
      BackupStatusJSON status = new BackupStatusJSON();
      status.setTimestamp(Calendar.getInstance());
      for (SettingsJSON settings : myServer.all(SettingsJSON.class)) {
        if (settings instanceof BackupSettingsJSON) {
          BackupSettingsJSON change = new BackupSettingsJSON();
          change.setStatus(status);
          update(settings.getId(), change);
        }
      }
      return status;
    }
  }
}
