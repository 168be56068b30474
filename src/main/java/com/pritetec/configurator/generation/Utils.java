/*
 * Splits script text into tokens held in a TTntStringList. decodeLineElements either keeps the
 * whole line as one entry or breaks it on spaces. When splitting, it keeps double-quoted phrases
 * together and handles backslash escapes inside them. Without space splitting it hands the entry
 * to splitDataCountTags, which cuts the text at %D and %H tags and appends the pieces at the end
 * of the list.
 */
package com.pritetec.configurator.generation;

public class Utils {

    /**
     * Example: "%D1%rest" becomes "%D1%" followed by "rest". "ab%Dxy" first becomes "ab", and then
     * "%Dxy" is checked again; it has no later "%", so it stays whole.
     */
    public static void splitDataCountTags(TTntStringList outString, int lineIndex) {
        String sourceLine;
        String rightBlock;
        do {
            sourceLine = outString.get(lineIndex);
            // When both tags occur the earlier one wins. When only one occurs, Math.max picks its
            // position over the -1 of the other.
            if (sourceLine.indexOf("%D") != -1 || sourceLine.indexOf("%H") != -1) {
                //split it 
                int tagPos;
                if (sourceLine.indexOf("%D") != -1 && sourceLine.indexOf("%H") != -1) {
                    tagPos = Math.min(sourceLine.indexOf("%D"), sourceLine.indexOf("%H"));
                } else {
                    tagPos = Math.max(sourceLine.indexOf("%D"), sourceLine.indexOf("%H"));
                }
                //if tagPos=0 then search for the next % 
                if (tagPos == 0) {
                    for (int i = 1; i < sourceLine.length(); i++) {
                        if (sourceLine.charAt(i) == '%') {
                            tagPos = i + 1;
                            break;
                        }
                    }
                    if (tagPos == 0) {
                        tagPos = sourceLine.length();
                    }
                }
                String leftBlock = sourceLine.substring(0, tagPos);
                rightBlock = sourceLine.substring(tagPos);
                outString.set(lineIndex, leftBlock);
                // A blank remainder is not added, and it also ends the loop.
                if (!rightBlock.trim().equalsIgnoreCase("")) {
                    outString.add(rightBlock);
                }
                // Moves on to the newly appended piece, which is read again at the top of the
                // loop.
                lineIndex = outString.size() - 1;
                sourceLine = rightBlock;
            } else {
                break;
            }

        } while (!rightBlock.trim().equalsIgnoreCase("")); //repeat while lastRightBlock is not empty
    }

    /**
     * Clears outString first, and null or blank input leaves it empty. enclosing is empty, so
     * entries are added unchanged. Example with space splitting: a "b c" d gives a, "b c" and d,
     * with the quote marks kept. A quote in the middle of a word also starts a phrase.
     */
    public static void decodeLineElements(String aLine, TTntStringList outString, boolean aSplitBySpace) {
        outString.clear();
        if (aLine == null || aLine.trim().equalsIgnoreCase("")) {
            return;
        }

        int lineIndex;

        String enclosing = "";
        if (!aSplitBySpace) {
            outString.add(enclosing + aLine + enclosing);
            lineIndex = outString.size() - 1;
            Utils.splitDataCountTags(outString, lineIndex); //detach from the left tags if any
        } else {
            boolean inWord = false;
            boolean inPhrase = false;

            String tmpString = "";
            int i = 0;
            do {
                //spaces
                if ((aLine.charAt(i) == ' ') && !inWord) {
                    i = i + 1;
                } else {
                    inWord = true;

                    //space
                    if ((aLine.charAt(i) == ' ') && inWord && !inPhrase) {
                        outString.add(enclosing + tmpString + enclosing);
                        lineIndex = outString.size() - 1;
                        tmpString = "";
                        inWord = false;
                        i = i + 1;
                    } else {
                        //Not a space
                        tmpString = tmpString + aLine.charAt(i);

                        //ending of a phrase
                        if (aLine.charAt(i) == '"' && inPhrase) {
                            outString.add(enclosing + tmpString + enclosing); //add the phrase

                            lineIndex = outString.size() - 1;
                            tmpString = "";
                            inWord = false;
                            inPhrase = false;
                            i = i + 1;

                        } else {
                            //Start of phrase
                            if ((aLine.charAt(i) == '"') && !inPhrase) {
                                inPhrase = true;
                            }

                            //escape mode
                            if ((aLine.charAt(i) == '\\') && inPhrase && i + 1 < aLine.length()) {
                                tmpString = tmpString + aLine.charAt(i + 1);
                                i = i + 1;
                            }

                            i = i + 1;

                            //wrap up the remaining parts
                            if (i >= aLine.length() && (inWord || inPhrase)) {
                                outString.add(tmpString);
                                lineIndex = outString.size() - 1;
                            }
                        }//else
                    }//else
                }//else
            } while (i < aLine.length());
        }//aSplitBySpaces
    }
}
