package com.torrirex.GCC;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

// The complaint form of ModifyComplaintRegisteredByUSer without the ticket's number, status, documents and Close:
// its Update button registers a new ticket (ComplaintRegisterUpdate, TicketID "0", UpdateStatus "R")
public class ComplaintRegisterByUser extends ModifyComplaintRegisteredByUSer
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        getIntent().putExtra("ticket_status", "Open");
        super.onCreate(savedInstanceState);
        ticketId = "0";

        ((EditText) findViewById(R.id.modify_complaint_contact_person)).setText(getSharedPreferences("PREFS", MODE_PRIVATE).getString("empID", ""));
        ((Button) findViewById(R.id.modify_complaint_update_ticket_button)).setText("Register");
        findViewById(R.id.modify_complaint_close_ticket_button).setVisibility(View.GONE);
        findViewById(R.id.modify_complaint_ticket_layout).setVisibility(View.GONE);
        findViewById(R.id.modify_complaint_documents_layout).setVisibility(View.GONE);
    }

    // A new ticket has no documents or history yet
    @Override
    public void loadDocuments()
    {
    }

    @Override
    public void onUpdateClicked()
    {
        submitUpdate("R");
    }
}
