/*
 * Ranks the symptoms most likely for one cycle phase. The constructor sets the phase's title and
 * description ids and a candidate list of ItemCount entries. addCycle collects past date ranges of
 * that phase, and updateScores then scores each candidate from the CycleRecords marks and sorts
 * the list from highest count down. addCycle calls must come before updateScores, because scoring
 * reads only the ranges present at that moment. getSymptoms returns the same list that
 * updateScores reorders, while the predicted and current dates are plain values set by callers.
 */
package app.cycle;

import android.content.Context;

import app.cycle2.CycleRecords;
import com.dorsanex.AppStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SymptomPredictor {
   /**
    * Candidate symptoms as ItemCount entries, kept in the phase's listed order until updateScores
    * sorts them.
    */
   private List symptoms;
   /**
    * Past ranges of this phase, a raw list of DateRange filled by addCycle and walked by
    * updateScores.
    */
   private List history;
   private CalendarDate predictedDate;
   private CalendarDate currentDate;
   private Phase phase;
   /**
    * String ids where 0 means none; in that case getTitle and getDescription return an empty
    * string.
    */
   private int titleResId;
   private int descResId;

   public SymptomPredictor(Phase phase) {
       this.titleResId = 0;
       this.descResId = 0;
       this.phase = phase;
       this.symptoms = new ArrayList();
       this.history = new ArrayList();
       // Some symptoms, such as headaches, appear in several phases, but each predictor creates
       // its own ItemCount objects, so scores never carry over between phases.
       switch (this.phase) {
           case MENSTURAL_PHASE:
               this.titleResId = AppStrings.menstrual_phase_title;
               this.descResId = AppStrings.menstrual_phase_description;
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAMPS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BREAST_SENSITIVITY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BLOATING));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_IRRITABILITY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_HEADACHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_FATIGUE));
               return;
           case FOLLICULAR_PHASE:
               this.titleResId = AppStrings.follicular_phase_title;
               this.descResId = AppStrings.follicular_phase_description;
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ANXIETY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_IRRITABILITY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_POOR_CONCENTRATION_FOCUS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_MUSCLE_JOINT_PAIN));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_NECK_ACHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BACKACHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_VAGINAL_DRYNESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ITCHY));
               return;
           case OVULATION_PHASE:
               this.titleResId = AppStrings.ovulation_phase_title;
               this.descResId = AppStrings.ovulation_phase_description;
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_VAGINAL_DISCHARGE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_HEADACHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_OVULATION_PAIN));
               return;
           case LUTEAL_PHASE:
               this.titleResId = AppStrings.luteal_phase_title;
               this.descResId = AppStrings.luteal_phase_description;
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BLOATING));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BREAST_PAIN));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_SWOLLEN_BREASTS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BREAST_SENSITIVITY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_INSOMNIA));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAVINGS_SALTY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAVINGS_SWEET));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAVINGS_FRUIT));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAVINGS_VEGETABLES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CRAVINGS_SPICY_FOOD));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_INHIBITED_SEXUAL_DESIRE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_LIBIDO));
               return;
           // Menopause sets no title or description id, so both stay 0 and the text getters return
           // "".
           case MENOPAUSE_PHASE:
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_PAINFUL_INTERCOURSE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_MICTURITION_FREQUENCY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_INSOMNIA));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_HOT_FLASHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_NIGHT_SWEET));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_LACK_OF_ORGASM));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_VAGINAL_DRYNESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_HEADACHES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_FATIGUE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BLOATING));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_MUSCLE_JOINT_PAIN));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ITCHY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_SLEEPINESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_POOR_CONCENTRATION_FOCUS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BRITTLE_NAILS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_WEIGHT_GANE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_STRESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_DIZZINESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BODY_ODOR));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_IRRITABILITY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ANXIETY));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ALLERGIES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BREAST_SORENESS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_BURNING_MOUTH));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_CHANGES_IN_TASTE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ELECTRIC_SHOCK_SENSATIONS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_ELEVATED_HEART_RATE));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_FEELING_DEPRESSED));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_IRREGULAR_HEARTBEAT));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_IRREGULAR_PERIODS));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_MEMORY_LAPSES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_MOOD_CHANGES));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_PANIC_ATTACK));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_THINNING_HAIR));
               this.symptoms.add(new ItemCount(TrackingItem.SYMPTOM_TINGLING_EXTREMITIES));
               return;
           default:
               return;
       }
   }

   /**
    * Returns a value in [randStart, randEnd). Math.random() is below 1, so the cast truncates to
    * at most randEnd - randStart - 1. For example, randomBetween(20, 30) yields 20 to 29, and
    * equal bounds always give randStart.
    */
   private int randomBetween(int randStart, int randEnd) {
       return randStart + ((int) (Math.random() * ((double) (randEnd - randStart))));
   }

   public void addCycle(DateRange cycle) {
       this.history.add(cycle);
   }

   public String getDescription(Context context) {
       int i = this.descResId;
       if (i != 0) {
           return context.getString(i);
       }
       return "";
   }

   public CalendarDate getPredictedDate() {
       return this.predictedDate;
   }

   public String getTitle(Context context) {
       int i = this.titleResId;
       if (i != 0) {
           return context.getString(i);
       }
       return "";
   }

   public CalendarDate getCurrentDate() {
       return this.currentDate;
   }

   public List getSymptoms() {
       return this.symptoms;
   }

   public void setPredictedDate(CalendarDate predictedDate2) {
       this.predictedDate = predictedDate2;
   }

   public void setCurrentDate(CalendarDate currentDate2) {
       this.currentDate = currentDate2;
   }

   /**
    * Scores add onto the counts the ItemCount objects already hold, so calling this again adds the
    * history points and random bonus a second time. Symptoms marked today are the exception: they
    * are set to 100 each call.
    */
   public void updateScores(CycleRecords data) {
       CalendarDate todayDate = CalendarDate.today();
       for (ItemCount symptom : (List<ItemCount>) this.symptoms) {
           // A symptom already recorded today gets the top score
           if (data.isMarkedAs(todayDate, symptom.getItem())) {
               symptom.setCount(100);
           } else {
               // Each past phase adds points by how many of its days recorded the symptom
               for (DateRange phase2 : (List<DateRange>) this.history) {
                   // Walks the range day by day with both ends included, comparing toDateKey()
                   // values. Because this is a do-while, the start day is checked even when the
                   // end comes before the start.
                   CalendarDate phaseDate = phase2.start;
                   int i = 0;
                   int score = 0;
                   do {
                       if (data.isMarkedAs(phaseDate, symptom.getItem())) {
                           score++;
                       }
                       phaseDate = phaseDate.plusDays(1);
                   } while (phaseDate.toDateKey() <= phase2.end.toDateKey());
                   // Points per range are 10 for one marked day, 12 for two and 15 for three or
                   // more; for example, ranges with 1 and 4 marked days add 10 + 15 = 25.
                   if (score > 0) {
                       i += 10;
                   }
                   if (score > 1) {
                       i += 2;
                   }
                   if (score > 2) {
                       i += 3;
                   }
                   symptom.setCount(symptom.getCount() + i);
               }
               // With a count of 0 before the loop, a symptom seen in one past range ends at 10 +
               // 20..29 = 30..39. That is always above the 15..29 an unseen symptom gets, so
               // history outranks chance and the random part only reorders near-equal scores.
               int c = symptom.getCount();
               if (c > 0) {
                   symptom.setCount(c + randomBetween(20, 30));
               } else {
                   symptom.setCount(randomBetween(15, 30));
               }
           }
       }
       // Sorts by count, highest first. Collections.sort is stable, so equal counts keep the
       // phase's listed order.
       Collections.sort(this.symptoms, new Comparator<ItemCount>() {
           public int compare(ItemCount o1, ItemCount o2) {
               return o2.getCount().compareTo(o1.getCount());
           }
       });
   }

   public enum Phase {
       MENSTURAL_PHASE,
       FOLLICULAR_PHASE,
       OVULATION_PHASE,
       LUTEAL_PHASE,
       MENOPAUSE_PHASE
   }
}
