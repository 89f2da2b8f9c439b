/*
 * Builds a list of candidate strings from ranked recognition results, where each element of
 * recWords holds the alternative characters for one written position, best first. With isPinyin
 * set it first asks fillPinyinCandidates for a pinyin list and returns it if one comes back.
 * Otherwise it mixes characters across up to MAX_COMPOSE_DEPTH words so that combinations of
 * higher-ranked characters come out earlier in the list.
 */
package com.elnovex.enote.draft.util;

import java.util.ArrayList;
import java.util.List;

public class CandidateUtils {

    /**
     * Number of ranks per word that are combined, and also the largest word count that is combined
     * rank by rank; longer inputs get only one string made of first characters.
     */
    public static final int MAX_COMPOSE_DEPTH = 3;

    public static List<String> wordCompose(String[] recWords, boolean isPinyin) {
        if (isPinyin) {
            List<String> pinyinCandidates = fillPinyinCandidates(recWords);
            if (pinyinCandidates != null) {
                return pinyinCandidates;
            }
        }

        List<String> candidates = new ArrayList<String>();
        if (recWords == null || recWords.length == 0)
            return candidates;
        int N = recWords.length;
        // A single word yields each of its characters as a separate candidate; the composition
        // loop below adds nothing when N is 1 because the switch has no case for it.
        if (N == 1) {
            for (char ch : recWords[0].toCharArray()) {
                candidates.add(Character.toString(ch));
            }
        }

        // Example: four words "ab", "cd", "ef", "gh" produce the single candidate "aceg".
        if (N > MAX_COMPOSE_DEPTH) {
            StringBuilder sb = new StringBuilder();
            for (String recWord : recWords) {
                sb.append(recWord.charAt(0));
            }
            candidates.add(sb.toString());
            return candidates;
        }

        // Words shorter than three characters get three spaces appended so charAt up to index 2
        // stays in range; this writes into the caller's array, so the caller sees the padded words
        // afterwards.
        for (int i = 0; i < N; i++) {
            if (recWords[i] == null || recWords[i].length() < MAX_COMPOSE_DEPTH) {
                recWords[i] = recWords[i] + "   ";
            }
        }

        // For two words each step i adds every pair whose larger rank index is i, so all 9 pairs
        // come out, for example "ab" and "cd" give "ac" at step 0 and then "ad", "bc", "bd" at
        // step 1. For three words a step only mixes rank i with one lower rank j, giving 21
        // strings in all.
        for (int i = 0; i < MAX_COMPOSE_DEPTH; i++) {
            switch (N) {
                case 2:
                    for (int j = 0; j < i; j++) {
                        candidates.add(String.format("%s%s",
                                recWords[0].charAt(j), recWords[1].charAt(i)));
                        candidates.add(String.format("%s%s",
                                recWords[0].charAt(i), recWords[1].charAt(j)));
                    }
                    candidates.add(String.format("%s%s",
                            recWords[0].charAt(i), recWords[1].charAt(i)));
                    break;
                case 3:
                    for (int j = 0; j < i; j++) {
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(j), recWords[1].charAt(j), recWords[2].charAt(i)));
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(j), recWords[1].charAt(i), recWords[2].charAt(j)));
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(j), recWords[1].charAt(i), recWords[2].charAt(i)));
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(i), recWords[1].charAt(j), recWords[2].charAt(j)));
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(i), recWords[1].charAt(j), recWords[2].charAt(i)));
                        candidates.add(String.format("%s%s%s",
                                recWords[0].charAt(i), recWords[1].charAt(i), recWords[2].charAt(j)));
                    }
                    candidates.add(String.format("%s%s%s",
                            recWords[0].charAt(i), recWords[1].charAt(i), recWords[2].charAt(i)));
                    break;
            }
        }
        return candidates;
    }

    /**
     * Returns the first word itself followed by whatever the pinyin component lists for it, or
     * null when there are no words or the component returns no list, which makes wordCompose fall
     * back to ordinary composition.
     */
    private static List<String> fillPinyinCandidates(String[] recWords) {
        if (recWords != null && recWords.length > 0) {
            String pinyin = recWords[0];
            List<String> pinyinCandidates = PinyinComponent.getInstance().getCandidates(pinyin);
            if (pinyinCandidates == null) {
                return null;
            }
            List<String> candidates = new ArrayList<String>(pinyinCandidates.size() + 1);
            candidates.add(pinyin);
            candidates.addAll(pinyinCandidates);
            return candidates;
        }
        return null;
    }
}
