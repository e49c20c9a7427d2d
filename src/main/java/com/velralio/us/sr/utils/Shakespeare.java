/*
 * Holds fixed string arrays used as list contents: TITLES backs KnowledgeBaseFragment and HISTORY
 * backs ServiceHistoryDetailFragment2, with one string per row.
 */
package com.velralio.us.sr.utils;

public class Shakespeare {
    /**
     * These arrays are public, static and not final, so any class can reassign them or edit their
     * entries.
     */
    public static String[] TITLES =
        {"<a href=http://www.google.com>Install Printer</a>", "Turn On/Activate User Codes", "Unable to Scan to Email", "Fax Forward", "Copier Jamming"};

    public static String[] HISTORY =
        {"05/01/12 - system error code", "<a href=http://www.google.com>04/13/12 - jamming</a>", "04/11/12 - Unable to Scan to Email","03/22/12 - poor copy quality","03/01/12 - jamming"};

    /**
     * Fifteen entries, made of the same five strings repeated three times.
     */
    public static String[] MACHINES =
        {"12345      - MPC5000", "11709629   - MP6000", "223344     - MPC4000", "444        - MPC5000", "98765432   - MP6000E", "12345      - MPC5000", "11709629   - MP6000", "223344     - MPC4000", "444        - MPC5000", "98765432   - MP6000E","12345      - MPC5000", "11709629   - MP6000", "223344     - MPC4000", "444        - MPC5000", "98765432   - MP6000E"};

    public static String[] DIALOGUE =
        {"Install Printer", "Henry V is the son of Henry VI", "Install Printer", "Henry V is the son of Henry VI"};

    
}
