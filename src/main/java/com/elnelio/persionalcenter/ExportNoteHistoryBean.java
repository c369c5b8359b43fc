/*
 * One export-history entry, filled field by field from a server List item.
 */
package com.elnelio.persionalcenter;

public class ExportNoteHistoryBean {
    public String memberName;
    public String email;
    public String addtime;
    public String exportState;
}
