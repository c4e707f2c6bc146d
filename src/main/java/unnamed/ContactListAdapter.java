/*
 * Feeds a contact list from a cursor whose rows carry _id, email and displayName columns.
 * configureQuery prepares the loader with an optional search filter and a collation_key sort.
 * newView creates item views, and bindView fills each one with a fast-scroll section header, the
 * name (falling back to the email) and a photo and background that depend on selection. Selection
 * state comes from the RecentListFragment passed in, whose isSelected is asked for every bound
 * row. The position-based helpers read the same columns through getItem(position) for callers
 * outside binding.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

public class ContactListAdapter extends ContactListAdapterBase {
   /**
    * bindView calls isSelected on this without a null check, so it must be non-null before any row
    * is bound.
    */
   public RecentListFragment selectionTracker;
   /**
    * Loaded once from the platform's unknown-name string and handed to every view that newView
    * creates.
    */
   public final CharSequence unknownNameText;

   public ContactListAdapter(final Context context, RecentListFragment selectionTracker) {
      super(context);
      this.selectionTracker = selectionTracker;
      unknownNameText = context.getText(android.R.string.unknownName);
   }

   @Override
   public View newView(final Context context, int partition, final Cursor cursor, int position,
      final ViewGroup parent) {
      final ContactListItemView view = new ContactListItemView(context, null);
      view.setUnknownNameText(unknownNameText);
      view.setQuickContactEnabled(isQuickContactEnabled());
      view.setPhotoPosition(ContactListItemView.PhotoPosition.LEFT);
      return view;
   }

   /**
    * Handles the header for the letter fast scroll.
    *
    * @param view The list item view to contain the header.
    * @param position The position of the contact in the list.
    */
   public void bindSectionHeader(final ContactListItemView view, final int position) {
      final int section = getSectionForPosition(position);
      // A row starts a section when the section's first position equals it. For example, if
      // section 2 begins at position 10, position 10 shows the section title and position 11 shows
      // no header.
      if (getPositionForSection(section) == position) {
         final String title = (String) getSections()[section];
         view.setSectionHeader(title);
      } else {
         view.setDividerVisible(false);
         view.setSectionHeader(null);
      }

      // The row just before the next section's first position is the last row of its section, so
      // its divider is hidden. If the next section starts at 15, position 14 hides the divider and
      // the other rows show it. This overrides the divider setting made in the branch above.
      if (getPositionForSection(section + 1) - 1 == position) {
         view.setDividerVisible(false);
      } else {
         view.setDividerVisible(true);
      }
   }

   public ContactPair getRecipient(int position) {
      String address, name;

      // The item is cast to a Cursor, so getItem must return one for this position. getDisplayName
      // fetches the item again for the name.
      Cursor cursor = (Cursor) getItem(position);
      int columnIndex = cursor.getColumnIndex("email");
      address = cursor.getString(columnIndex);
      name = getDisplayName(position);

      return new ContactPair(address, name);
   }

   public String getDisplayName(int position) {
      String displayName, email;

      Cursor cursor = (Cursor) getItem(position);

      int columnIndex = cursor.getColumnIndex("displayName");
      displayName = cursor.getString(columnIndex);

      columnIndex = cursor.getColumnIndex("email");
      email = cursor.getString(columnIndex);

      // A row without a display name falls back to its email, which is the same label bindView
      // shows.
      return displayName == null ? email : displayName;
   }

   public long getContactId(int position){
      Cursor cursor = (Cursor) getItem(position);
      // This _id is the same value that bindView passes to the selection tracker.
      int columnIndex = cursor.getColumnIndex("_id");
      return cursor.getLong(columnIndex);
   }

   @Override
   public void configureQuery(AbstractCursorLoader loader, long directoryId) {
      final Uri.Builder builder = ContactLookup.CONTENT_URI.buildUpon();

      // request the address book index extras for the section headers
      if (isSectionHeaderDisplayEnabled()) {
         builder.appendQueryParameter("address_book_index_extras", "true");
      }

      // restrict the query to the default directory
      builder.appendQueryParameter("directory", String.valueOf(0L));
      loader.setUri(builder.build());
      // A null projection requests all columns, so email, displayName and _id are read by name
      // later.
      loader.setProjection(null);

      // filter by email or display name
      if (isSearchMode()) {
         final String filter = getQueryString();

         // A null search string becomes empty, which gives the pattern %% and matches every row.
         final String query = filter == null ? "" : filter;
         // Backslashes are escaped first so that the escapes added for % and _ are not doubled.
         // For example, " 50%_a " is trimmed to 50%_a, becomes 50\%\_a and is wrapped as
         // %50\%\_a%, which matches those characters literally anywhere in the value.
         final String filterClause = "%" + query.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
         loader.setSelection("(email LIKE ? ESCAPE '\\' COLLATE NOCASE) OR (displayName LIKE ? ESCAPE '\\' COLLATE NOCASE)");
         // Both placeholders get the same pattern, so a row matches if either column contains the
         // text, ignoring case.
         loader.setSelectionArgs(new String[] { filterClause, filterClause });
      }

      loader.setSortOrder("collation_key");
   }

   @Override
   public void bindView(final View itemView, int partition, final Cursor cursor, int position) {
      final ContactListItemView view = (ContactListItemView) itemView;

      String displayName, email;

      int columnIndex = cursor.getColumnIndex("displayName");
      displayName = cursor.getString(columnIndex);

      columnIndex = cursor.getColumnIndex("email");
      email = cursor.getString(columnIndex);
      // Applies the same fallback as getDisplayName, but reads the cursor passed in instead of
      // calling getItem.
      if (displayName == null) {
         displayName = email;
      }

      // Handle section header
      bindSectionHeader(view, position);

      // Set the name
      view.setHighlightedText(view.getNameTextView(), displayName);
      // Hide the data view
      view.getDataView().setVisibility(View.GONE);
      // Clear snippet and label
      view.setSnippet(null);
      // Snippet and label are cleared because list views are reused and may still hold values from
      // a previous row.
      view.setLabel(null);

      // Bind the email column
      view.showData(cursor, cursor.getColumnIndex("email"));

      // manually paint the background of the view
      long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
      // A selected row gets an avatar drawable in place of its photo and skips photo loading. An
      // unselected row loads a thumbnail with id 0 keyed by display name and gets a white
      // background, which also resets a reused view that was painted grey.
      if(selectionTracker.isSelected(contactId)) {
         AvatarDrawable selectionIcon = new AvatarDrawable(context);
         view.getPhotoView().setImageDrawable(selectionIcon);
         view.setBackgroundColor(ContextCompat.getColor(getContext(),
                 ColorResources3.LIGHT_PALE_GREY));
      } else {
         if (isPhotoLoadingEnabled()) {
            getPhotoLoader().loadThumbnail(
                    view.getPhotoView(), 0L, false, displayName);
         }
         view.setBackgroundColor(Color.WHITE);
      }
   }

}
