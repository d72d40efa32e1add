package com.lansalix.events.account;

/**
 * An account or app-state change posted on the event bus: type is one of "type_modify_pwd" (data:
 * the checked old password), "type_account_update_name" (data: the new nickname) and
 * "type_network_change" (data: "1" connected, "0" not).
 */
public class AccountEvent {
    public String type;
    public String data;

    public AccountEvent(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
