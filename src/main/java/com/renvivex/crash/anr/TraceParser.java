/*
 * Reads an ANR trace file line by line with regular expressions. It finds a block header for pid
 * and time, then takes the first token after "Cmd line:" as the process name. When stacks are
 * wanted, it collects each thread's name, tid, next three lines and stack lines up to a blank
 * line, until an end marker with the header's pid. readUntilMatch does all skipping between
 * markers and returns which pattern matched along with the line. parse passes on a result only if
 * TraceInfo.isValid accepts it.
 */
package com.renvivex.crash.anr;

import com.renvivex.core.util.Codec;
import com.renvivex.core.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse ANR trace file
 */

public class TraceParser {

    /**
     * Only read first 3 stack lines
     */
    private static final int STACK_LINES = 3;

    /**
     * Slots of the pair that readUntilMatch returns: the matching Pattern object, then the line
     * text.
     */
    private static final int INDEX_PATTERN = 0;
    private static final int INDEX_LINE = 1;

    private Pattern headerPattern;

    private Pattern endPattern;

    private Pattern cmdLinePattern;

    private Pattern threadPattern;

    private Pattern threadNamePattern;

    private Pattern tidPattern;

    /**
     * SimpleDateFormat keeps parse state, so one parser instance should not parse on two threads
     * at once.
     */
    private SimpleDateFormat dateFormat;

    public TraceParser() {
        // Splitting a matching header on single spaces gives dashes, "pid", the pid, "at", the
        // date, the time and dashes, so indices 2, 4 and 5 are used below.
        headerPattern = Pattern.compile("-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2}\\s-{5}");
        endPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
        cmdLinePattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");
        // A thread header has a quoted name, optional "daemon", a prio and a tid, and matches()
        // requires the whole line to fit.
        threadPattern = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");
        threadNamePattern = Pattern.compile("\".+\"");
        tidPattern = Pattern.compile("tid=\\d+");

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public TraceInfo parse(String path, boolean parseStacks) {
        // An empty path gives null before any file access.
        if (Codec.isEmpty(path)) {
            return null;
        }

        TraceInfo traceInfo = parseFile(path, parseStacks);

        if (traceInfo != null && traceInfo.isValid()) {
            return traceInfo;
        }

        Logger.warn("Parse trace fail!");
        return null;
    }

    private TraceInfo parseFile(String path, boolean parseStacks) {
        File file = new File(path);
        Logger.debug("Start to parse trace, file size:" + file.length());

        if (file.exists() && file.canRead()) {
            TraceInfo traceInfo = null;
            BufferedReader reader = null;
            try {
                // each block starts with a "----- pid N at yyyy-MM-dd HH:mm:ss -----" header,
                // followed by a "Cmd line:" line and the thread dumps, and ends with "----- end N -----"
                reader = new BufferedReader(new FileReader(file));
                Object[] headerObjects;
                // Each pass handles one block. With parseStacks true, a block whose end marker has
                // another pid breaks the inner loop and the search moves on to the next header.
                while ((headerObjects = readUntilMatch(reader, headerPattern)) != null) {
                    String headerString = headerObjects[INDEX_LINE].toString();
                    String[] available = headerString.split("\\s");

                    long pid = Long.parseLong(available[2]);
                    // The date and time are read in the device's default time zone, because the
                    // format sets no zone.
                    long timestamp = dateFormat.parse(available[4] + " " + available[5]).getTime();

                    String processName;
                    // This may skip any number of lines. If no Cmd line follows before the end of
                    // the file, the whole parse yields null.
                    Object[] cmdObjects = readUntilMatch(reader, cmdLinePattern);
                    if (cmdObjects != null) {
                        Matcher matcher = cmdLinePattern.matcher(cmdObjects[INDEX_LINE].toString());
                        // find() must run before group(); it succeeds because readUntilMatch
                        // already matched this line against the same pattern.
                        matcher.find();
                        processName = matcher.group(1);
                    } else {
                        return null;
                    }

                    // set basic value of trace info
                    traceInfo = new TraceInfo();
                    traceInfo.setPid(pid);
                    traceInfo.setTimestamp(timestamp);
                    traceInfo.setProcessName(processName);

                    // return directly without thread stack tracking
                    if (!parseStacks) {
                        Logger.debug("No need to parse stack traces and return");
                        return traceInfo;
                    }

                    Object[] threadObjects;
                    // Stops at whichever comes first on a line, a thread header or an end marker.
                    while ((threadObjects = readUntilMatch(reader, threadPattern, endPattern)) != null) {
                        // parse end pattern, check whether it is our current process
                        if (threadObjects[INDEX_PATTERN] == endPattern) {
                            String endHeaderString = threadObjects[INDEX_LINE].toString();
                            String[] endHeaderInfo = endHeaderString.split("\\s");
                            long endPid = Long.parseLong(endHeaderInfo[2]);

                            // the end marker must belong to the same pid as the header
                            if (traceInfo.getPid() == endPid && traceInfo.isValid()) {
                                // successful and return
                                Logger.debug("ANR trace is valid and correct, return to client!");
                                return traceInfo;
                            } else {
                                break;
                            }
                        }

                        // parse thread stack
                        String threadHeaderString = threadObjects[INDEX_LINE].toString();

                        Matcher threadNameMatcher = threadNamePattern.matcher(threadHeaderString);
                        threadNameMatcher.find();
                        String temp = threadNameMatcher.group();
                        // Strips the quotes. Example: a header line starting "\"main\" prio=5
                        // tid=1" gives threadName main, and the tid code below gives 1.
                        String threadName = temp.substring(1, temp.length() - 1);

                        Matcher tidMatcher = tidPattern.matcher(threadHeaderString);
                        tidMatcher.find();
                        String tids = tidMatcher.group();
                        int tid = Integer.parseInt(tids.substring(tids.indexOf('=') + 1));


                        // Takes the next three lines as they are, or null if the file ends first;
                        // the stack then runs up to the next blank line.
                        String header = readLeadingLines(reader);
                        String stack = readStackTrace(reader);
                        if (traceInfo.isValid()) {
                            if (traceInfo.getStacks() == null) {
                                traceInfo.setStacks(new HashMap<String, String[]>());
                            }
                            // HashMap.put replaces an earlier entry, so with duplicate thread
                            // names the last one is kept.
                            traceInfo.getStacks().put(threadName, new String[]{header, stack, Integer.toString(tid)});
                        }
                    }
                }
            } catch (IOException e) {
                // After an IO or date error, whatever traceInfo the last block built is still
                // returned, and parse then checks it with isValid.
                Logger.error("IO error", e);
            } catch (ParseException e) {
                Logger.error("Paste error", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Logger.error("Close reader error", e);
                    }
                }
            }

            // With stacks on and no matching end marker, this is the last block's TraceInfo, with
            // or without stacks.
            return traceInfo;
        } else {
            Logger.warn("File don't exist or can't read, exists:" + file.exists() + " read:" + file.canRead());
        }

        return null;
    }

    /**
     * Lines are consumed up to and including the match. On each line the patterns are tried in the
     * given order and must match the whole line; the end of the file gives null.
     */
    private Object[] readUntilMatch(BufferedReader reader, Pattern... patterns) throws IOException {
        if (reader == null || patterns == null) {
            return null;
        }

        String line;
        while ((line = reader.readLine()) != null) {
            for (Pattern pattern : patterns) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    Object[] result = new Object[2];
                    result[INDEX_PATTERN] = pattern;
                    result[INDEX_LINE] = line;

                    return result;
                }
            }
        }

        return null;
    }

    private String readLeadingLines(BufferedReader reader) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;
        int count = 0;
        while (count < STACK_LINES) {
            line = reader.readLine();
            if (line == null) {
                // Hitting the end of the file mid-header gives null, and lines already read are
                // lost.
                return null;
            }
            result.append(line).append("\n");
            count++;
        }

        return result.toString();
    }

    private String readStackTrace(BufferedReader reader) throws IOException {
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // A blank or whitespace-only line ends the stack and is consumed.
            if (line.trim().length() <= 0) {
                break;
            }
            result.append(line).append("\n");
        }

        return result.toString();
    }

}
