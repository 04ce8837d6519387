/*
 * Orders strings naturally by splitting each into alternating runs of digits and non-digits and
 * comparing them run by run: digit runs by numeric value, other runs as ordinary strings. getChunk
 * returns the run that starts at a position, and compare moves a marker through each string by the
 * length of the run it just read.
 */
package com.lanneren.jenkins.android.network.utils;

import java.util.Comparator;

/**
 * Natural sorting of strings, comparing runs of digits numerically
 */
@SuppressWarnings("rawtypes")
public class AlphaNumComparator implements Comparator {

    /**
     * Only the ASCII characters '0' to '9' count as digits.
     */
    private boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }

    /** Length of string is passed in for improved efficiency (only need to calculate it once) **/
    private String getChunk(String s, int slength, int marker) {
        // The first character decides the kind of run, and the run ends before the first character
        // of the other kind, so a chunk is never empty and each marker always advances.
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(Object objectLeft, Object objectRight) {
        if (objectLeft instanceof String && objectRight instanceof String) {
            int thisMarker = 0;
            int thatMarker = 0;
            String stringLeft = (String) objectLeft;
            String stringRight = (String) objectRight;

            int leftLength = stringLeft.length();
            int rightLength = stringRight.length();

            while (thisMarker < leftLength && thatMarker < rightLength) {
                String leftChunk = getChunk(stringLeft, leftLength, thisMarker);
                thisMarker += leftChunk.length();

                String rightChunk = getChunk(stringRight, rightLength, thatMarker);
                thatMarker += rightChunk.length();

                int result = 0;
                // If both chunks contain numeric characters, sort them numerically
                if (isDigit(leftChunk.charAt(0)) && isDigit(rightChunk.charAt(0))) {
                    // Simple chunk comparison by length.
                    int leftChunkLength = leftChunk.length();
                    // Without leading zeros, a longer digit run is the larger number: "file10" vs
                    // "file9" gives chunks "10" and "9", result 1, so file10 sorts after file9.
                    // Leading zeros count toward length, so "007" sorts after "7".
                    result = leftChunkLength - rightChunk.length();
                    // If equal, the first different number counts
                    if (result == 0) {
                        for (int i = 0; i < leftChunkLength; i++) {
                            result = leftChunk.charAt(i) - rightChunk.charAt(i);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                } else {
                    result = leftChunk.compareTo(rightChunk);
                }

                if (result != 0) {
                    return result;
                }
            }

            // When every compared run matched, the shorter string sorts first: "a1" vs "a1b" gives
            // 2 - 3 = -1.
            return leftLength - rightLength;
        }
        // Non-String arguments compare as equal.
        return 0;
    }

}
