package com.torrirex.GCC;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

// ComplaintRegisterByUser for a staff member: the contact person is picked from the employee list
public class ComplaintRegisterByAdmin extends ComplaintRegisterByUser
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AutoCompleteTextView staffInput = (AutoCompleteTextView) findViewById(R.id.modify_complaint_contact_person);
        staffInput.setText("");
        staffInput.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Dummy_SideMenu.employeeNames));
    }
}
