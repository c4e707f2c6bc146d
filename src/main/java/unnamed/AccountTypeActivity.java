/*
 * Lets the user pick POP3, IMAP or Exchange for the account held in SetupState, then rewrites that
 * account's server settings for the chosen protocol and hands it to the matching setup screen.
 * onCreate wires the buttons and shows Exchange only when ConfigChecker allows it, while flow mode
 * 1 bypasses the screen and goes straight to Exchange. Each finish method edits the shared
 * account, applies protocol defaults, stores a new flow mode in SetupState, starts the next
 * activity with that mode and then closes this one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrenex.maas360.email.activity.setup.AccountSetupDefaults;
import com.zalrenex.maas360.email.activity.setup.EasSetupActivity;
import com.zalrenex.maas360.email.activity.setup.ImapPop3SetupActivity;
import com.zalrenex.maas360.email.activity.setup.ServerAddressUtils;

public class AccountTypeActivity extends AccountSetupBase implements View.OnClickListener {

    public static void launch(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, AccountTypeActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Ids are compared one by one; a click from any other view does nothing.
        if (v.getId() == ResourceIds3.pop) {
            finishPop3Setup();
        } else if (v.getId() == ResourceIds3.imap) {
            finishImapSetup();
        } else if (v.getId() == ResourceIds3.exchange) {             
            finishEasSetup();
        } else if (v.getId() == ResourceIds3.previous) {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowSetup.apply(this);
        // Flow mode 1 skips the type choice and goes straight to Exchange setup
        if (SetupState.getFlowMode() == 1) {
            finishEasSetup();
            return;
        }

        setContentView(R.layout.account_setup_account_type);
        
        ViewFinder.find(this, ResourceIds3.pop).setOnClickListener(this);
        ViewFinder.find(this, ResourceIds3.imap).setOnClickListener(this);
        Button button_exchange = (Button) ViewFinder.find(this, ResourceIds3.exchange);
        // Exchange stays hidden and unclickable unless the check below turns it on; INVISIBLE
        // keeps its space in the layout.
        button_exchange.setVisibility(View.INVISIBLE);
        // The previous button is optional in the layout, hence the null check.
        View previous = (Button) findViewById(ResourceIds3.previous);
        if(previous != null){
        	previous.setOnClickListener(this);
        }
        if (ConfigChecker.isExchangeEnabled(this)) {
            button_exchange.setOnClickListener(this);
            button_exchange.setVisibility(View.VISIBLE);
            ExchangeConfig activeSyncConfig = ExchangeConfig.getInstance(this);
            if (activeSyncConfig.useAlternateExchangeLabel()) {
                button_exchange.setText(R.string.account_setup_account_type_exchange_action_alternate);
            }
        }
    }

    public final void finishEasSetup() {
        EmailAccount account = SetupState.getAccount();
        final AccountConfig recvConfig = account.getIncomingServer(this);

        // Only the protocol changes: address and port are kept and the lowest flag bit is set,
        // e.g. flags 4 become 5.
        recvConfig.setConnection("eas", recvConfig.address, recvConfig.port,
                recvConfig.flags | 1);
        final AccountConfig sendConfig = account.getOutgoingServer(this);

        sendConfig.setConnection("eas", sendConfig.address, sendConfig.port,
                sendConfig.flags | 1);

        AccountSetupDefaults.applyProtocolDefaults(account, "eas");
        // The new mode must be stored before start reads it back from SetupState.
        SetupState.setFlowMode(4);

        EasSetupActivity.start(this, SetupState.getFlowMode(), account);
        finish();
    }

    public final void finishImapSetup() {
        EmailAccount account = SetupState.getAccount();

        AccountConfig incoming = account.incomingServer;
        incoming.protocol = "imap";
        // The user name gains the server address before that address is rewritten, so the order
        // matters: user name jo with address host becomes jo@host.
        incoming.userName += "@" + incoming.address;
        incoming.address = ServerAddressUtils.buildServerAddress(incoming.address, "imap", null);

        AccountSetupDefaults.applyProtocolDefaults(account, "imap");
        // IMAP and POP3 share flow mode 3 and the same next screen.
        SetupState.setFlowMode(3);

        ImapPop3SetupActivity.start(this, SetupState.getFlowMode(), account);
        finish();
    }

    public final void finishPop3Setup() {
        EmailAccount account = SetupState.getAccount();

        AccountConfig incoming = account.incomingServer;
        incoming.protocol = "pop3";
        incoming.userName += "@" + incoming.address;
        incoming.address = ServerAddressUtils.buildServerAddress(incoming.address, "pop3", null);

        AccountSetupDefaults.applyProtocolDefaults(account, "pop3");
        SetupState.setFlowMode(3);

        ImapPop3SetupActivity.start(this, SetupState.getFlowMode(), account);
        finish();
    }
}
