package com.calmemex.toymail.util;

import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuestionLoaderTest {

    @Test
    public void quizHasFiveDistinctQuestionsFromTheSecondEntryOn() {
        Set<String> seen = new HashSet<>();
        for (int run = 0; run < 60; run++) {
            List<Question> quiz = new QuestionLoader().loadQuestions(Toymail.appContext);
            Set<String> inQuiz = new HashSet<>();
            for (Question q : quiz) {
                inQuiz.add(q.getQuestion());
                if (q.isObjective()) {
                    assertEquals(5, q.getOptions().length);
                    assertTrue(java.util.Arrays.asList(q.getOptions()).contains(q.getCorrectOption()));
                }
            }
            assertEquals(5, inQuiz.size());
            seen.addAll(inQuiz);
        }
        assertFalse(seen.contains("What is 12 x 12?"));
        assertEquals(7, seen.size());
    }
}
