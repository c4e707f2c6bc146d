package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrenex.maas360.email.activity.NavigationMailboxFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the navigation drawer: the rows NavigationMailboxFragment loads (the account header,
 * the mailboxes, the section headers and the folder tree under "all folders"), followed by the
 * accounts with their unread counts. A tap on a mailbox opens it, a tap on the accounts header
 * opens the settings, a tap on an account opens its inbox; a folder with subfolders expands and
 * collapses on its arrow. The rows are loaded again whenever the drawer opens.
 */
public class NavigationAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public static final String TAG = NavigationAdapter.class.getSimpleName();

    public final Activity activity;
    public final long accountId;
    public final NavigationMailboxFragment fragment;

    /** The mailbox rows as loaded; the folder tree hangs off them. */
    public List<MailboxItem> items = new ArrayList<>();
    public List<EmailAccount> accounts = new ArrayList<>();
    public Map<Long, Integer> unreadCounts;
    /** The rows shown: items with the subfolders of expanded folders, then the accounts. */
    public final List<Object> rows = new ArrayList<>();
    public long selectedMailboxId = -1L;

    public NavigationAdapter(Activity activity, DrawerLayout drawerLayout, long accountId,
            NavigationMailboxFragment fragment) {
        this.activity = activity;
        this.accountId = accountId;
        this.fragment = fragment;
        // The counts are loaded again each time the drawer opens
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    NavigationAdapter.this.fragment.refreshMailboxList();
                }
            });
        }
    }

    /**
     * Any argument may be null (the account was not found): the drawer then shows what is left.
     */
    public void setMailboxData(List<MailboxItem> mailboxItems, List<EmailAccount> accountList,
            Map<Long, Integer> counts) {
        items = mailboxItems != null ? mailboxItems : new ArrayList<MailboxItem>();
        accounts = accountList != null ? accountList : new ArrayList<EmailAccount>();
        unreadCounts = counts;
        buildRows();
    }

    public void setSelectedMailbox(long mailboxId) {
        selectedMailboxId = mailboxId;
        notifyDataSetChanged();
    }

    public final void buildRows() {
        rows.clear();
        for (MailboxItem item : items) {
            addWithChildren(item);
        }
        rows.addAll(accounts);
        notifyDataSetChanged();
    }

    public final void addWithChildren(MailboxItem item) {
        rows.add(item);
        if (item.expanded && item.children != null) {
            for (MailboxItem child : item.children) {
                child.depth = item.depth + 1;
                addWithChildren(child);
            }
        }
    }

    public final void toggleExpand(MailboxItem item) {
        item.expanded = !item.expanded;
        buildRows();
    }

    public static boolean isHeader(MailboxItem item) {
        return item.id == -14L || item.id == -11L || item.id == -13L;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_list_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.icon = (ImageView) view.findViewById(ResourceIds3.nav_folder_expanded_icon);
        holder.title = (TextView) view.findViewById(ResourceIds3.nav_item_text);
        holder.container = (LinearLayout) view.findViewById(ResourceIds3.nav_tab);
        holder.subtitle = (TextView) view.findViewById(ResourceIds3.nav_message_count);
        holder.badge = (ImageView) view.findViewById(ResourceIds3.nav_item_icon);
        holder.overlay = view.findViewById(ResourceIds3.nav_divider_top);
        holder.rowView = view;
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Object row = rows.get(position);
        holder.rowView.setOnClickListener(null);
        holder.icon.setOnClickListener(null);
        holder.rowView.setSelected(false);
        if (row instanceof EmailAccount) {
            bindAccount(holder, (EmailAccount) row);
        } else {
            bindMailbox(holder, (MailboxItem) row);
        }
    }

    public final void bindAccount(ItemViewHolder holder, final EmailAccount account) {
        holder.icon.setVisibility(View.GONE);
        holder.overlay.setVisibility(View.GONE);
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setImageResource(account.id == accountId ? R.drawable.ic_primary_account_blue
                : R.drawable.ic_primary_account_grey);
        holder.title.setText(account.emailAddress);
        Integer unread = unreadCounts != null ? unreadCounts.get(account.id) : null;
        holder.subtitle.setText(unread != null && unread > 0 ? String.valueOf(unread) : "");
        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long inboxId = Mailbox2.findMailboxIdOfType(activity, account.id, 0);
                if (inboxId != -1L) {
                    fragment.notifyListener(account.id, inboxId, false);
                }
            }
        });
    }

    public final void bindMailbox(ItemViewHolder holder, final MailboxItem item) {
        if (isHeader(item)) {
            // Section headers: the account (-11), a divider (-13) and named sections (-14)
            holder.icon.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.VISIBLE);
            holder.subtitle.setText("");
            String title = item.displayName;
            if (item.id == -11L) {
                EmailAccount account = findAccount(accountId);
                title = account != null ? account.emailAddress : null;
            }
            holder.title.setText(title);
            holder.title.setVisibility(title != null ? View.VISIBLE : View.GONE);
            return;
        }
        holder.title.setVisibility(View.VISIBLE);
        holder.overlay.setVisibility(View.GONE);
        holder.badge.setVisibility(View.VISIBLE);
        holder.badge.setImageDrawable(MailboxDrawables.getInstance(activity)
                .getMailboxIcon(item.type, item.id, 0));
        holder.title.setText(item.displayName);
        int count = item.id < 0 ? item.messageCount
                : MailboxDrawables.getInstance(activity).pickByMailboxType(item.type, item.unreadCount,
                        item.messageCount);
        holder.subtitle.setText(count > 0 ? String.valueOf(count) : "");
        holder.rowView.setSelected(item.id == selectedMailboxId);

        // Indentation by depth, 16dp a level
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        holder.rowView.setPaddingRelative(Math.round(item.depth * 16 * metrics.density), 0, 0, 0);

        if (item.children != null && !item.children.isEmpty()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.expanded ? DrawableIds2.ic_arrowup : DrawableIds2.ic_arrowdown);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand(item);
                }
            });
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.id == -12L) {
                    toggleExpand(item);
                    return;
                }
                long owner = item.account != null ? item.account.id : accountId;
                FileLogger.logInfo(TAG, "Drawer tap on mailbox " + item.id);
                fragment.notifyListener(owner, item.id, false);
            }
        });
    }

    public final EmailAccount findAccount(long id) {
        for (EmailAccount account : accounts) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
