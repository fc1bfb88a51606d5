/*
 * The data and the calls of the portal stand-in (see PortalStub): a stand-in for the company's
 * IOSPortalServices.svc web service, which can't be had here. Records are the seed's JSON objects,
 * held in memory and changed in place; every answer is computed from them.
 */
package portal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PortalData {
    /** Every key the labour payslip screens (GCCEmployeePayslip, HUSEmployeePayslip) read. */
    private static final String[] LABOUR_KEYS = ("Period StaffNo Designation DateOfJoin DOJ Camp JobCode QID I_100 I_101"
            + " I_354 I_204 I_205 I_206 I_208 I_202 I_220 I_222 I_228 I_238 I_300 I_302 I_303 I_304 I_305 LeavePay I_243"
            + " FS_LeavePay FS_Gratuity I_400 I_440 I_441 I_442 I_444 I_401 I_445 I_429 I_406 I_901 I_410 I_446 I_904"
            + " I_454_E I_462 I_464 I_466 I_467 I_468 I_469 I_421 I_426 I_750 I_745 Earning I_500 I_505 I_506 I_507"
            + " I_508 I_509 I_510 I_501 I_502 I_504 I_511 I_512 I_225 I_550 I_553 I_454_D Deduction NetPay DYW PLD"
            + " Mode Acc_Name Acc_Number Bank_Name Branch").split(" ");
    /** Every key the staff payslip screens (HUSStaffPayslip, GCCStaffPayslip) read. */
    private static final String[] STAFF_KEYS = ("Period StaffNo Designation DateOfJoin JobCode I_100 I_103 I_116 I_110"
            + " I_112 I_107 I_102 I_104 I_109 I_113 I_115 I_400 I_402 I_403 I_404 I_416 I_412 I_407 I_409 I_410 I_415"
            + " I_413 I_419 I_420 I_421 I_422 I_428 I_537 I_532 I_414 I_417 I_453 I_458 I_459 I_460 I_463 I_461 I_462"
            + " I_464 I_552 Earning I_551 I_500 I_501 I_502 I_503 I_504 I_505 I_506 I_507 I_508 I_509 I_510 I_511 I_512"
            + " I_550 I_553 Deduction NetPay DYW PLD PSD NMD ABD LEC Acc_Name Acc_Number Bank_Name Branch PMD I_217")
            .split(" ");
    private static final String[] PROFILE_KEYS = {"Empno", "employeename", "position", "dob", "doj", "gender", "emailid",
        "contactno", "mobile", "nation", "qatarid", "location", "employer", "leaveDate"};
    private static final String[] TICKET_KEYS = {"Pkey", "TicketNo", "CreatedOn", "StaffNo", "CurrentSite", "AssetID",
        "AssetSlNo", "ComplaintDescription", "ContactNumber", "EmailID", "TicketStatus", "IT_Engineer", "ProblemType",
        "ITRemarks", "ClosedOn", "ClosedByITDept"};
    private static final String OK = "DMS001";
    private static final String REFUSED = "DMS002";
    private static byte[] defaultPhoto;

    private final JSONObject version;
    private final JSONObject menus;
    private final List<JSONObject> users, employees, jobs, assetTypes, assets, problemTypes, payslips, tickets,
            documents, history;
    private final List<String> engineers = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private final SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    private final SecureRandom random = new SecureRandom();

    PortalData(JSONObject seed) throws JSONException {
        version = seed.getJSONObject("version");
        menus = seed.getJSONObject("menus");
        users = list(seed, "users");
        employees = list(seed, "employees");
        jobs = list(seed, "jobs");
        assetTypes = list(seed, "assetTypes");
        assets = list(seed, "assets");
        problemTypes = list(seed, "problemTypes");
        payslips = list(seed, "payslips");
        tickets = list(seed, "tickets");
        documents = list(seed, "documents");
        history = list(seed, "history");
        JSONArray codes = seed.getJSONArray("engineers");
        for (int i = 0; i < codes.length(); i++) {
            engineers.add(codes.getString(i));
        }
        day.setLenient(false);
    }

    /** Answers one call of the service: a JSONObject or JSONArray, or null for an unknown name. */
    Object call(String name, JSONObject p, String host) throws JSONException {
        switch (name) {
            case "VersionCtrl": return version;
            case "UserDetailsPost": return login(p);
            case "Menu": return menu(p.optString("PortalID"));
            case "EmployeeList": return column(employees, "EmployeeFullStr");
            case "GulfHRJobList": return column(jobs, "JobFullName");
            case "AssetTypeList": return column(assetTypes, "AssetTypeName", "AssetTypeCode");
            case "ItEnginnersList": return engineerList();
            case "ProblemType": return column(problemTypes, "ProblemType", "ProblemId");
            case "Period": return periods(p.optString("PortalID"));
            case "EmployeeDet": return employeeDetails(p.has("ID") ? p.optString("ID") : p.optString("id"), host);
            case "UpdateUserProfile": return updateProfile(p);
            case "ImagePost": return storePhoto(p);
            case "ChangePassword": return changePassword(p);
            case "NewUserRegistration": return register(p);
            case "GetNewUserList": return waitingUsers();
            case "ApproveUser": return approve(p);
            case "ForgotPassword": return forgotPassword(p);
            case "RequestedAssetDetails": return assetSearch(p);
            case "LabourPaySlip": return payslip(p, true, false);
            case "PaySlip": return payslip(p, true, true);
            case "HUSLabourPaySlip": return payslip(p, false, false);
            case "HUSPaySlip": return payslip(p, false, true);
            case "ComplaintRegisterUpdate": return complaint(p);
            case "RegisteredDocumnet": return ticketDocuments(p.optString("TicketID"));
            case "ComplaintAssignHistory": return ticketHistory(p.optString("TicketID"));
            case "AssignTicketsToEngineerOrUpdate": return assignOrUpdate(p);
            case "RegisteredcomoplaintsByAdmin": return ticketList(p, null, null);
            case "RegisteredcomplaintsByUser": return ticketList(p, user(p.optString("PortalID")), null);
            case "TicketsAssignedToEngineer": return ticketList(p, null, user(p.optString("PortalID")));
            default: return null;
        }
    }

    /** A stored photo by file name ("<empno>.jpg"), or the default one. */
    byte[] photo(String file) {
        if (file.equals("default.jpg")) {
            return defaultPhoto();
        }
        return file.endsWith(".jpg") ? photos.get(file.substring(0, file.length() - 4)) : null;
    }

    // ---- users ----

    private JSONObject login(JSONObject p) throws JSONException {
        JSONObject u = find(users, "LoginID", p.optString("Username").trim());
        JSONObject r = new JSONObject();
        if (u == null || !u.optString("Password").equals(p.optString("Password"))) {
            return r.put("Status", "INVALID");
        }
        if (!approved(u)) {
            return r.put("Status", "NOT APPROVED");
        }
        JSONObject e = employee(u.optString("Empno"));
        return r.put("Status", "VALID").put("EmpName", e.optString("employeename")).put("EmpFlag", e.optString("EmpFlag"))
                .put("PortalID", u.optString("PortalID")).put("Empno", e.optString("Empno"))
                .put("CompanyFlag", e.optString("CompanyFlag"));
    }

    private JSONArray menu(String portalId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject u = user(portalId);
        JSONArray roles = u == null ? new JSONArray() : u.getJSONArray("Roles");
        for (int i = 0; i < roles.length(); i++) {
            JSONObject groups = menus.optJSONObject(roles.getString(i));
            if (groups == null) {
                continue;
            }
            for (Iterator<String> it = groups.keys(); it.hasNext(); ) {
                String main = it.next();
                JSONArray children = groups.getJSONArray(main);
                for (int j = 0; j < children.length(); j++) {
                    out.put(new JSONObject().put("MainMenuName", main).put("ChildMenuName", children.getString(j)));
                }
            }
        }
        return out;
    }

    private JSONObject changePassword(JSONObject p) throws JSONException {
        JSONObject u = find(users, "LoginID", p.optString("LoginId").trim());
        String newPassword = p.optString("Newpassword");
        if (u == null || !approved(u)) {
            return message(false, "User not found!");
        }
        if (!u.optString("Password").equals(p.optString("Oldpassword"))) {
            return message(false, "Current password is wrong!");
        }
        if (newPassword.length() < 8) {
            return message(false, "New password must have at least 8 characters!");
        }
        u.put("Password", newPassword);
        return message(true, "Password changed successfully!");
    }

    private JSONObject register(JSONObject p) throws JSONException {
        String empNo = p.optString("EmpNo").trim();
        String login = p.optString("LoginID").trim();
        JSONObject e = employee(empNo);
        if (e == null || !e.optString("Empno").equals(empNo)) {
            return message(false, "Employee No. not found!");
        }
        if (find(users, "Empno", empNo) != null) {
            return message(false, "This employee is already registered!");
        }
        if (login.isEmpty() || find(users, "LoginID", login) != null) {
            return message(false, "This Login ID is not available!");
        }
        if (p.optString("Password").length() < 8) {
            return message(false, "Password must have at least 8 characters!");
        }
        int next = 1;
        for (JSONObject u : users) {
            next = Math.max(next, u.optInt("PortalID") + 1);
        }
        users.add(new JSONObject().put("PortalID", String.valueOf(next)).put("LoginID", login)
                .put("Password", p.optString("Password")).put("EmailID", p.optString("EmailID").trim())
                .put("Empno", empNo).put("Status", "W").put("Roles", new JSONArray().put("staff")));
        return message(true, "Registered! You can log in once your account is approved.");
    }

    private JSONArray waitingUsers() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject u : users) {
            if (u.optString("Status").equals("W")) {
                JSONObject e = employee(u.optString("Empno"));
                out.put(new JSONObject().put("slNo", String.valueOf(out.length() + 1)).put("empNo", e.optString("Empno"))
                        .put("empName", e.optString("employeename")).put("empDes", e.optString("position"))
                        .put("portalID", u.optString("PortalID")).put("loginID", u.optString("LoginID")));
            }
        }
        return out;
    }

    /** ApproveUser answers the other way round: StatusCode is the code, MessageStr the text. */
    private JSONObject approve(JSONObject p) throws JSONException {
        JSONObject admin = user(p.optString("CreatedBy"));
        int done = 0;
        if (admin != null && hasRole(admin, "admin")) {
            for (String id : p.optString("ApprovalList").split(",")) {
                JSONObject u = user(id.trim());
                if (u != null && u.optString("Status").equals("W")) {
                    u.put("Status", p.optString("Status", "A"));
                    done++;
                }
            }
        }
        String text = admin == null || !hasRole(admin, "admin") ? "Only an administrator can approve users!"
                : done == 0 ? "No waiting user was selected!" : done + " user(s) approved.";
        return new JSONObject().put("StatusCode", done > 0 ? OK : REFUSED).put("MessageStr", text);
    }

    private JSONObject forgotPassword(JSONObject p) throws JSONException {
        JSONObject u = find(users, "LoginID", p.optString("LoginId").trim());
        String mail = p.optString("EmailID").trim();
        if (u == null || mail.isEmpty() || !u.optString("EmailID").equalsIgnoreCase(mail)) {
            return message(false, "Login ID and e-mail ID don't match!");
        }
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        u.put("Password", password.toString());
        PortalStub.log("MAIL to " + u.optString("EmailID") + ": Subject: Your portal password | Dear user "
                + u.optString("LoginID") + ", your new password is " + password);
        return message(true, "A new password has been sent to your e-mail ID.");
    }

    // ---- employees and lookups ----

    private JSONObject employeeDetails(String id, String host) throws JSONException {
        JSONObject e = employee(id);
        JSONObject r = new JSONObject();
        for (String key : PROFILE_KEYS) {
            r.put(key, e == null ? "" : e.optString(key));
        }
        JSONObject u = e == null ? null : find(users, "Empno", e.optString("Empno"));
        r.put("loginid", u == null ? "" : u.optString("LoginID"));
        r.put("portalregemail", u == null ? "" : u.optString("EmailID"));
        String empNo = e == null ? "" : e.optString("Empno");
        r.put("empimg", e == null ? "" : "https://" + host + "/staffportal/photo/"
                + (photos.containsKey(empNo) ? empNo : "default") + ".jpg");
        return r;
    }

    /** UpdateUserProfile answers StatusCode "1" on success, with MessageStr as the text. */
    private JSONObject updateProfile(JSONObject p) throws JSONException {
        JSONObject e = employee(p.optString("empno"));
        if (e == null) {
            return new JSONObject().put("StatusCode", "0").put("MessageStr", "Employee not found!");
        }
        e.put("emailid", p.optString("EmailID").trim()).put("mobile", p.optString("MobileNo").trim())
                .put("contactno", p.optString("ContactNo").trim());
        return new JSONObject().put("StatusCode", "1").put("MessageStr", "Profile updated successfully!");
    }

    private JSONObject storePhoto(JSONObject p) throws JSONException {
        JSONObject e = employee(p.optString("StaffNo"));
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(p.optString("imgbytes"));
        } catch (IllegalArgumentException x) {
            image = new byte[0];
        }
        if (e == null || image.length == 0) {
            return message(false, "Photo not saved!");
        }
        photos.put(e.optString("Empno"), image);
        return message(true, "Photo saved.");
    }

    private JSONArray engineerList() throws JSONException {
        JSONArray out = new JSONArray().put(new JSONObject().put("EngineerName", "Select One ").put("EngineerID", "0"));
        for (String code : engineers) {
            JSONObject e = employee(code);
            out.put(new JSONObject().put("EngineerName", e.optString("employeename") + " - " + code).put("EngineerID", code));
        }
        return out;
    }

    private JSONArray periods(String portalId) throws JSONException {
        TreeSet<String> months = new TreeSet<>();
        for (JSONObject slip : payslips) {
            if (slip.optString("PortalID").equals(portalId)) {
                months.add(slip.optString("PPeriod"));
            }
        }
        JSONArray out = new JSONArray();
        for (String month : months.descendingSet()) {
            out.put(new JSONObject().put("Pay_Month", monthLabel(month)));
        }
        return out;
    }

    private JSONArray column(List<JSONObject> records, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject record : records) {
            JSONObject row = new JSONObject();
            for (String key : keys) {
                row.put(key, key.equals("EmployeeFullStr") ? fullName(record)
                        : key.equals("JobFullName") ? jobName(record) : record.optString(key));
            }
            out.put(row);
        }
        return out;
    }

    // ---- assets ----

    private JSONArray assetSearch(JSONObject p) throws JSONException {
        String type = p.optString("Type", "0").trim();
        String id = p.optString("ID", "0").trim();
        String serial = p.optString("Serial_No").trim().toLowerCase(Locale.US);
        JSONObject staff = p.optString("Staf_No").trim().isEmpty() ? null : employee(p.optString("Staf_No"));
        JSONObject site = p.optString("Job_Site").trim().isEmpty() ? null : job(p.optString("Job_Site"));
        boolean withScrap = p.optString("SCRAP").equalsIgnoreCase("Y");
        JSONArray out = new JSONArray();
        if (!p.optString("Staf_No").trim().isEmpty() && staff == null || !p.optString("Job_Site").trim().isEmpty() && site == null) {
            return out;
        }
        for (JSONObject a : assets) {
            if ((type.isEmpty() || type.equals("0") || type.equals(a.optString("Type")))
                    && (id.isEmpty() || id.equals("0") || id.equals(a.optString("ID")))
                    && a.optString("Serial_No").toLowerCase(Locale.US).contains(serial)
                    && (staff == null || staff.optString("Empno").equals(a.optString("Staf_No")))
                    && (site == null || site.optString("JobCode").equals(a.optString("Job")))
                    && (withScrap || !a.optString("Scrap").equals("Y"))) {
                JSONObject user = employee(a.optString("Staf_No"));
                JSONObject where = job(a.optString("Job"));
                out.put(new JSONObject().put("ID", a.optString("ID")).put("Model", a.optString("Model"))
                        .put("Description", a.optString("Description")).put("Sub_Type", a.optString("Sub_Type"))
                        .put("Serial_No", a.optString("Serial_No")).put("Job", where == null ? "" : jobName(where))
                        .put("Used_By_Staf", user == null ? "" : fullName(user))
                        .put("Issued_Date", a.optString("Issued_Date")).put("Licance_No", a.optString("Licance_No"))
                        .put("Expiry_Date", a.optString("Expiry_Date")));
            }
        }
        return out;
    }

    // ---- payslips ----

    /** The payslip of PortalID for PPeriod (yyyyMM), when the user is of this endpoint's company and kind. */
    private JSONObject payslip(JSONObject p, boolean firstCompany, boolean staff) throws JSONException {
        String[] keys = staff ? STAFF_KEYS : LABOUR_KEYS;
        JSONObject u = user(p.optString("PortalID"));
        JSONObject e = u == null ? null : employee(u.optString("Empno"));
        JSONObject slip = null;
        for (JSONObject s : payslips) {
            if (s.optString("PortalID").equals(p.optString("PortalID")) && s.optString("PPeriod").equals(p.optString("PPeriod"))) {
                slip = s;
            }
        }
        JSONObject r = new JSONObject();
        if (e == null || slip == null || e.optString("CompanyFlag").equals("1") != firstCompany
                || e.optString("EmpFlag").equals("1") != staff) {
            for (String key : keys) {
                r.put(key, "");
            }
            return r;
        }
        JSONObject items = slip.getJSONObject("items");
        JSONObject site = job(e.optString("JobCode"));
        r.put("Period", monthLabel(slip.optString("PPeriod"))).put("StaffNo", fullName(e))
                .put("Designation", e.optString("position")).put("DateOfJoin", e.optString("doj"))
                .put("DOJ", e.optString("doj")).put("Camp", e.optString("Camp"))
                .put("JobCode", site == null ? "" : jobName(site)).put("QID", e.optString("qatarid"));
        double earning = 0;
        double deduction = 0;
        for (Iterator<String> it = items.keys(); it.hasNext(); ) {
            String key = it.next();
            int side = side(key);
            if (side != 0) {
                double amount = Double.parseDouble(items.getString(key));
                earning += side > 0 ? amount : 0;
                deduction += side < 0 ? amount : 0;
            }
        }
        for (String key : keys) {
            if (items.has(key)) {
                r.put(key, items.getString(key));
            } else if (!r.has(key)) {
                r.put(key, e.has(key) ? e.optString(key) : key.startsWith("I_") ? "0.00"
                        : key.matches("[A-Z]{3}|LeavePay|FS_\\w+") ? "0" : "");
            }
        }
        return r.put("Earning", money(earning)).put("Deduction", money(deduction)).put("NetPay", money(earning - deduction));
    }

    /** +1 for an earned amount, -1 for a deduction, 0 for salary structure, hours and days. */
    private static int side(String key) {
        if (key.matches("I_5(32|37|52)")) {
            return 1; // reimbursement, misc. earnings and payroll addition stand on the staff payslip's earnings side
        }
        if (key.endsWith("_D") || key.startsWith("I_5") || key.equals("I_225")) {
            return -1;
        }
        return key.startsWith("I_4") || key.startsWith("I_7") || key.startsWith("I_9") ? 1 : 0;
    }

    // ---- complaints and tickets ----

    /** Registers (UpdateStatus "R", TicketID "0"), updates ("U") or closes ("C") a user's complaint. */
    private JSONObject complaint(JSONObject p) throws JSONException {
        JSONObject u = user(p.optString("CreatedBy"));
        String mode = p.optString("UpdateStatus").trim().toUpperCase(Locale.US);
        byte[] file;
        try {
            file = attachment(p);
        } catch (IllegalArgumentException x) {
            return message(false, "The attached file can't be read!");
        }
        if (u == null || !approved(u)) {
            return message(false, "Unknown user!");
        }
        String now = stamp.format(new Date());
        JSONObject t;
        if (mode.equals("R")) {
            if (p.optString("ComplaintDescription").trim().isEmpty()) {
                return message(false, "Complaint description can't empty!");
            }
            int next = 1;
            for (JSONObject old : tickets) {
                next = Math.max(next, old.optInt("Pkey") + 1);
            }
            JSONObject staff = employee(p.optString("StaffNo"));
            t = new JSONObject().put("Pkey", String.valueOf(next)).put("TicketNo", String.format(Locale.US, "TKT%05d", next))
                    .put("CreatedOn", now).put("CreatedBy", u.optString("PortalID"))
                    .put("StaffNo", staff != null ? staff.optString("Empno") : u.optString("Empno"))
                    .put("TicketStatus", "Open").put("IT_Engineer", "").put("ProblemType", "").put("ITRemarks", "")
                    .put("ClosedOn", "").put("ClosedByITDept", "");
            setComplaintFields(t, p);
            tickets.add(t);
            addDocument(t, p, file, u.optString("Empno"), now);
            return message(true, "Complaint registered. Ticket No. " + t.optString("TicketNo"));
        }
        t = find(tickets, "Pkey", p.optString("TicketID").trim());
        if (t == null) {
            return message(false, "Ticket not found!");
        }
        if (!owns(u, t) && !hasRole(u, "admin")) {
            return message(false, "This ticket is not yours!");
        }
        String status = t.optString("TicketStatus");
        if (mode.equals("U")) {
            if (!status.equalsIgnoreCase("Open")) {
                return message(false, "Only an open ticket can be updated!");
            }
            JSONObject staff = employee(p.optString("StaffNo"));
            if (staff != null) {
                t.put("StaffNo", staff.optString("Empno"));
            }
            setComplaintFields(t, p);
            addDocument(t, p, file, u.optString("Empno"), now);
            return message(true, "Ticket " + t.optString("TicketNo") + " updated.");
        }
        if (mode.equals("C")) {
            if (status.equalsIgnoreCase("Closed")) {
                return message(false, "Ticket is already closed!");
            }
            t.put("TicketStatus", "Closed");
            if (t.optString("ClosedOn").isEmpty()) {
                t.put("ClosedOn", now).put("ClosedByITDept", "No");
                JSONObject last = lastAssignment(t.optString("Pkey"));
                if (last != null) {
                    last.put("TktClosedOn", now).put("ClosedByITDept", "No");
                }
            }
            addDocument(t, p, file, u.optString("Empno"), now);
            return message(true, "Ticket " + t.optString("TicketNo") + " closed.");
        }
        return message(false, "Unknown update status!");
    }

    private void setComplaintFields(JSONObject t, JSONObject p) throws JSONException {
        for (String key : new String[] {"AssetID", "AssetSlNo", "ComplaintDescription", "ContactNumber", "EmailID"}) {
            t.put(key, p.optString(key).trim());
        }
        JSONObject site = job(p.optString("CurrentSite"));
        t.put("CurrentSite", site != null ? site.optString("JobCode") : p.optString("CurrentSite").trim());
    }

    /** The admin's "Update" (asset data) and "Assign" (engineer, problem type), the engineer's "Update" and "Status". */
    private JSONObject assignOrUpdate(JSONObject p) throws JSONException {
        JSONObject u = user(p.optString("ModifiedBy"));
        JSONObject t = find(tickets, "Pkey", p.optString("TicketID_Pkey").trim());
        String what = p.optString("UpdateOrAssign");
        byte[] file;
        try {
            file = attachment(p);
        } catch (IllegalArgumentException x) {
            return message(false, "The attached file can't be read!");
        }
        if (u == null || !approved(u)) {
            return message(false, "Unknown user!");
        }
        if (t == null) {
            return message(false, "Ticket not found!");
        }
        boolean admin = hasRole(u, "admin");
        boolean assigned = u.optString("Empno").equals(t.optString("IT_Engineer"));
        String ticketNo = t.optString("TicketNo");
        String now = stamp.format(new Date());
        if (t.optString("TicketStatus").equalsIgnoreCase("Closed")) {
            return message(false, "Ticket " + ticketNo + " is closed!");
        }
        if (what.equals("Assign")) {
            String code = p.optString("ItEngineer").trim();
            JSONObject problem = find(problemTypes, "ProblemId", p.optString("ProblemType").trim());
            if (!admin) {
                return message(false, "Only an administrator can assign tickets!");
            }
            if (!engineers.contains(code) || problem == null || problem.optString("ProblemId").equals("0")) {
                return message(false, "ITEngineer or problem type can't empty!");
            }
            t.put("IT_Engineer", code).put("ProblemType", problem.optString("ProblemType"));
            history.add(new JSONObject().put("TicketID", t.optString("Pkey")).put("AssignedTo", code)
                    .put("ProblemType", problem.optString("ProblemType")).put("AssignedOn", now).put("ITRemarks", "")
                    .put("ClosedByITDept", "").put("TktClosedOn", ""));
            return message(true, "Ticket " + ticketNo + " assigned to " + employee(code).optString("employeename") + ".");
        }
        if (!admin && !assigned) {
            return message(false, "Ticket " + ticketNo + " is not assigned to you!");
        }
        if (what.equals("Update")) {
            String asset = p.optString("AssetID").trim();
            String serial = p.optString("AssetSlNo").trim();
            if (asset.isEmpty() || serial.isEmpty()) {
                return message(false, "AssetID or AssetSerialNo. can't empty!");
            }
            t.put("AssetID", asset).put("AssetSlNo", serial);
            addDocument(t, p, file, u.optString("Empno"), now);
            return message(true, "Asset details of ticket " + ticketNo + " updated.");
        }
        if (what.equals("Status")) {
            String remarks = p.optString("IT_Remarks").trim();
            String status = p.optString("TicketStatus").trim();
            if (remarks.isEmpty()) {
                return message(false, "IT remarks can't empty!");
            }
            if (status.isEmpty() || status.equalsIgnoreCase("Select One")) {
                return message(false, "Select a ticket status!");
            }
            boolean done = status.equalsIgnoreCase("Resolved") || status.equalsIgnoreCase("Closed");
            t.put("TicketStatus", status).put("ITRemarks", remarks);
            if (done) {
                t.put("ClosedOn", now).put("ClosedByITDept", "Yes");
            }
            JSONObject last = lastAssignment(t.optString("Pkey"));
            if (last != null) {
                last.put("ITRemarks", remarks);
                if (done) {
                    last.put("TktClosedOn", now).put("ClosedByITDept", "Yes");
                }
            }
            addDocument(t, p, file, u.optString("Empno"), now);
            return message(true, "Ticket " + ticketNo + " is now " + status + ".");
        }
        return message(false, "Unknown action!");
    }

    /**
     * Tickets filtered on what the request sends: TicketNo (alone, when given), else TicketStatus, the admin's
     * ItEngineer ("0" for any) and the dd/MM/yyyy range Start_Date..End_Date on CreatedOn. A user sees his own
     * tickets only, an engineer those assigned to him.
     */
    private JSONArray ticketList(JSONObject p, JSONObject owner, JSONObject engineer) throws JSONException {
        JSONArray out = new JSONArray();
        if (p.has("PortalID") && owner == null && engineer == null) {
            return out;
        }
        String ticketNo = p.optString("TicketNo").trim();
        String status = p.optString("TicketStatus").trim();
        String code = p.optString("ItEngineer").trim();
        boolean anyEngineer = code.isEmpty() || code.equals("0") || code.equalsIgnoreCase("t One");
        boolean anyStatus = status.isEmpty() || status.equalsIgnoreCase("All") || status.equalsIgnoreCase("Select One");
        Date from = date(p.optString("Start_Date"));
        Date to = date(p.optString("End_Date"));
        for (JSONObject t : tickets) {
            Date created = date(t.optString("CreatedOn"));
            boolean match = ticketNo.isEmpty()
                    ? (anyStatus || status.equalsIgnoreCase(t.optString("TicketStatus")))
                        && (anyEngineer || code.equals(t.optString("IT_Engineer")))
                        && (from == null || !created.before(from)) && (to == null || !created.after(to))
                    : ticketNo.equalsIgnoreCase(t.optString("TicketNo"));
            if (match && (owner == null || owns(owner, t))
                    && (engineer == null || engineer.optString("Empno").equals(t.optString("IT_Engineer")))) {
                out.put(ticketRow(t, out.length() + 1));
            }
        }
        return out;
    }

    private JSONObject ticketRow(JSONObject t, int slNo) throws JSONException {
        JSONObject r = new JSONObject().put("Slno", String.valueOf(slNo));
        for (String key : TICKET_KEYS) {
            r.put(key, t.optString(key));
        }
        JSONObject staff = employee(t.optString("StaffNo"));
        JSONObject site = job(t.optString("CurrentSite"));
        JSONObject engineer = employee(t.optString("IT_Engineer"));
        return r.put("EmployeeName", staff == null ? "" : staff.optString("employeename"))
                .put("Position", staff == null ? "" : staff.optString("position"))
                .put("SiteDescription", site == null ? "" : site.optString("JobName"))
                .put("ItEngName", engineer == null ? "" : engineer.optString("employeename"))
                .put("Closed_On", t.optString("ClosedOn"));
    }

    private JSONArray ticketDocuments(String ticketId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject d : documents) {
            if (d.optString("TicketID").equals(ticketId)) {
                JSONObject e = employee(d.optString("EmployeeNo"));
                out.put(new JSONObject().put("FileName", d.optString("FileName")).put("EmployeeNo", d.optString("EmployeeNo"))
                        .put("EmployeeName", e == null ? "" : e.optString("employeename"))
                        .put("Position", e == null ? "" : e.optString("position")).put("UploadedOn", d.optString("UploadedOn")));
            }
        }
        return out;
    }

    private JSONArray ticketHistory(String ticketId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject t = find(tickets, "Pkey", ticketId);
        for (JSONObject h : history) {
            if (h.optString("TicketID").equals(ticketId)) {
                JSONObject e = employee(h.optString("AssignedTo"));
                out.put(new JSONObject().put("CreatedOn", t == null ? "" : t.optString("CreatedOn"))
                        .put("AssignedTo", h.optString("AssignedTo")).put("EmployeeName", e == null ? "" : e.optString("employeename"))
                        .put("ProblemType", h.optString("ProblemType")).put("AssignedOn", h.optString("AssignedOn"))
                        .put("ITRemarks", h.optString("ITRemarks")).put("ClosedByITDept", h.optString("ClosedByITDept"))
                        .put("TktClosedOn", h.optString("TktClosedOn")));
            }
        }
        return out;
    }

    private JSONObject lastAssignment(String ticketId) {
        JSONObject last = null;
        for (JSONObject h : history) {
            if (h.optString("TicketID").equals(ticketId)) {
                last = h;
            }
        }
        return last;
    }

    /** The decoded FilePath when a file is attached, null when none; IllegalArgumentException when unreadable. */
    private static byte[] attachment(JSONObject p) {
        if (p.optString("FileName").trim().isEmpty() || p.optString("FilePath").trim().isEmpty()) {
            return null;
        }
        return Base64.getMimeDecoder().decode(p.optString("FilePath"));
    }

    private void addDocument(JSONObject t, JSONObject p, byte[] file, String empNo, String now) throws JSONException {
        if (file != null) {
            String name = p.optString("FileName").trim();
            documents.add(new JSONObject().put("TicketID", t.optString("Pkey")).put("FileName", name)
                    .put("EmployeeNo", empNo).put("UploadedOn", now));
            files.put(t.optString("Pkey") + "/" + name, file);
            PortalStub.log("stored " + name + " (" + file.length + " bytes) for ticket " + t.optString("TicketNo"));
        }
    }

    // ---- helpers ----

    private static List<JSONObject> list(JSONObject seed, String key) throws JSONException {
        JSONArray array = seed.getJSONArray(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject find(List<JSONObject> records, String key, String value) {
        for (JSONObject record : records) {
            if (!value.isEmpty() && record.optString(key).equalsIgnoreCase(value)) {
                return record;
            }
        }
        return null;
    }

    private JSONObject user(String portalId) {
        return find(users, "PortalID", portalId.trim());
    }

    /** The employee whose 6-character number starts the text (a number or an EmployeeFullStr). */
    private JSONObject employee(String text) {
        String s = text.trim();
        return s.length() < 6 ? null : find(employees, "Empno", s.substring(0, 6));
    }

    /** The job whose code is the text or starts it (a code or a JobFullName). */
    private JSONObject job(String text) {
        String s = text.trim();
        for (JSONObject j : jobs) {
            String code = j.optString("JobCode");
            if (s.startsWith(code) && (s.length() == code.length() || !Character.isLetterOrDigit(s.charAt(code.length())))) {
                return j;
            }
        }
        return null;
    }

    private static String fullName(JSONObject e) {
        return e.optString("Empno") + " - " + e.optString("employeename");
    }

    private static String jobName(JSONObject j) {
        return j.optString("JobCode") + " - " + j.optString("JobName");
    }

    private boolean owns(JSONObject u, JSONObject t) {
        return t.optString("CreatedBy").equals(u.optString("PortalID")) || t.optString("StaffNo").equals(u.optString("Empno"));
    }

    private static boolean approved(JSONObject u) {
        return u.optString("Status").equals("A");
    }

    private static boolean hasRole(JSONObject u, String role) {
        JSONArray roles = u.optJSONArray("Roles");
        for (int i = 0; roles != null && i < roles.length(); i++) {
            if (roles.optString(i).equals(role)) {
                return true;
            }
        }
        return false;
    }

    /** The write calls' answer: MessageStr "DMS001" on success, StatusCode the text to show. */
    private static JSONObject message(boolean ok, String text) throws JSONException {
        return new JSONObject().put("MessageStr", ok ? OK : REFUSED).put("StatusCode", text);
    }

    private Date date(String text) {
        String s = text.trim();
        try {
            return s.length() < 10 ? null : day.parse(s.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    /** "202611" -> "Nov 2026". */
    private static String monthLabel(String period) {
        try {
            return new SimpleDateFormat("MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyyMM", Locale.US).parse(period));
        } catch (ParseException e) {
            return period;
        }
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** A small grey JPEG, made once. */
    private static synchronized byte[] defaultPhoto() {
        if (defaultPhoto == null) {
            BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x9E9E9E));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            defaultPhoto = out.toByteArray();
        }
        return defaultPhoto;
    }
}
