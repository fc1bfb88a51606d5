/*
 * Feeds a two-level expandable list in which each group is a string from the groups list and its
 * children are the string list stored in the map under that same string. Group rows inflate
 * list_group with a bold title, and child rows inflate list_item. Both kinds of row reuse a
 * recycled view when one is passed in.
 */
package com.torrirex.GCC;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Keyed by group string, so every entry of groups needs a key here, or the child lookups below
     * get null and fail.
     */
    private HashMap<String, List<String>> childrenMap;

    public ExpandableMenuAdapter(Context context,List<String> groups,HashMap<String, List<String>> childrenMap){

        this.context = context;
        this.groups = groups;
        this.childrenMap  = childrenMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Two lookups run in turn: the position gives the group string, the string gives its child
        // list, and childPosition indexes into that list.
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String child = (String) getChild(groupPosition, childPosition);

        // A null convertView means no recycled row is available, so a new one is inflated;
        // otherwise the old row is kept and only its text changes.
        if(convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item, null);
        }

        TextView item = (TextView) convertView.findViewById(R.id.expandableListItem);

        item.setText(child);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The count comes from the map's size, not from groups, so both must hold the same number
        // of entries.
        return childrenMap.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);

        if(convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_group, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.listTitle);

        title.setTypeface(null, Typeface.BOLD);
        title.setText(group);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift whenever the lists change, so they are reported as
        // unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
