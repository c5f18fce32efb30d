/*
 * Reads a JSON question bank from the app's assets and returns five distinct entries, chosen at
 * random, as Question objects. The file's "questions" array supplies each entry's question text,
 * correct option and type. Objective entries also get their "##"-separated options split into an
 * array. On a JSONException the stack trace is printed and the questions built so far are
 * returned.
 */
package com.calmemex.toymail.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.calmemex.toymail.model.Question;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionLoader {

    /**
     * Constant names are compared case-insensitively with each entry's "type" string.
     */
    enum QuestionType{
        objective,
        subjective
    }

    public ArrayList<Question> loadQuestions(Context context){
        ArrayList<Question> questions = new ArrayList<>();
        String jsonString = readAssetText("questions.json", context);

        if(jsonString != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jsonArrayCapital = jsonObject.getJSONArray("questions");
                // Passes length-1, and pickRandomIndices draws from 1 to size. With 10 entries,
                // size is 9 and the indices are 1 to 9, so entry 0 is never chosen.
                HashSet<Integer> randomNumbers = pickRandomIndices(jsonArrayCapital.length() - 1);
                // HashSet iteration order is neither the draw order nor a random order, so the
                // question order follows the set's internal hashing.
                Iterator<Integer> questionIndex = randomNumbers.iterator();
                while (questionIndex.hasNext()){
                    Question question = new Question();
                    int i = questionIndex.next();
                    jsonObject = jsonArrayCapital.getJSONObject(i);
                    question.setQuestion(jsonObject.getString("question"));
                    question.setCorrectOption(jsonObject.getString("correctOption"));
                    // Any type other than "objective" leaves the question non-objective, with no
                    // options set.
                    if(jsonObject.getString("type").equalsIgnoreCase(QuestionType.objective.name())){
                        question.setObjective(true);
                        // For example, "Red##Blue##Green" becomes {"Red", "Blue", "Green"}.
                        question.setOptions(jsonObject.getString("options").split("##"));
                    }
                    questions.add(question);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return questions;
    }

    /**
     * nextInt(size - 1 + 1) + 1 yields 1 to size, and nextInt throws when size is 0 or below. On a
     * duplicate draw, i-- repeats the round, so the loop ends only when 5 distinct values have
     * been collected.
     */
    private HashSet<Integer> pickRandomIndices(int size){
        HashSet<Integer> numbers = new HashSet<>();
        Random aleatorio = new Random();
        int largo = 5;
        for (int i = 1; i <= largo; i++) {
            int noAleatorio = aleatorio.nextInt(size - 1 + 1) + 1;
            if(!numbers.contains(noAleatorio)){
                numbers.add(noAleatorio);
            } else{
                i--;
            }
        }
        return numbers;
    }

    /**
     * Lines are joined without separators, so the JSON must not depend on line breaks. On failure,
     * the text read so far is returned.
     */
    private String readAssetText(String filePath, Context context) {


        Reader in = null;
        StringBuilder total = new StringBuilder();
        BufferedReader reader = null;

        InputStream is = null;
        try {
            is = context.getResources().getAssets()
                    .open(filePath, AssetManager.ACCESS_RANDOM);
            in = new InputStreamReader(is);
            reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Closing the BufferedReader would also close the wrapped reader and stream. Closing
            // each one here is harmless either way.
            try {
                if (in != null)
                    in.close();
                if (is != null)
                    is.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return total.toString();
    }
}
