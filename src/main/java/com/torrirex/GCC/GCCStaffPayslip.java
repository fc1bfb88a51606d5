/*
 * Gives HUSStaffPayslip the three values it asks for: the payslip service endpoint, the company
 * title and the company folder name.
 */
package com.torrirex.GCC;

// HUSStaffPayslip's screen, layout and PDF for company 1
public class GCCStaffPayslip extends HUSStaffPayslip {

    @Override
    protected String payslipEndpoint() {
        return "https://portal.northwind.example:7866/IOSPortalServices.svc/PaySlip";
    }

    @Override
    protected String companyTitle() {
        return "NORTHWIND BUILDERS LLC";
    }

    @Override
    protected String companyFolder() {
        return "NorthwindBuilders";
    }
}
