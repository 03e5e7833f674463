/*
 * Translates each Mood constant into two presentation resources: an icon id and a name-string id.
 * Each lookup is a plain switch over the enum with one case per constant, and it falls back to 0
 * when a constant has no case. The two switches list the same constants in the same order. A mood
 * added to the enum needs a case in both, or it gets 0 for whichever one it was left out of.
 */
package app.resources;

import app.cycle.Mood;

import com.dorsanex.AppStrings;
import com.dorsanex.ResourceIds;

/**
 * Presentation resource lookup for Mood.
 */
public abstract class SortOptionResources {

  /**
   * Returns the icon resource id for a mood. Switching on an enum reference throws
   * NullPointerException when mood is null, so callers must pass a real constant; there is no null
   * fallback.
   */
  public static int getIconResId(Mood mood) {
    // Each case returns at once, so no case can fall through into the next.
    switch (mood) {
      case HAPPY:
        return ResourceIds.ic_mood_happy;
      case SATISFIED:
        return ResourceIds.ic_mood_satisfied;
      // NONE is an ordinary constant with its own icon. It is not routed to the default branch.
      case NONE:
        return ResourceIds.ic_mood_none;
      case SLEEPY:
        return ResourceIds.ic_mood_sleepy;
      case BORED:
        return ResourceIds.ic_mood_bored;
      case DEPRESSED:
        return ResourceIds.ic_mood_depressed;
      case ANGRY:
        return ResourceIds.ic_mood_angry;
      case SAD:
        return ResourceIds.ic_mood_sad;
      case CALM:
        return ResourceIds.ic_mood_calm;
      case EXCITED:
        return ResourceIds.ic_mood_excited;
      case FLIRTY:
        return ResourceIds.ic_mood_flirty;
      case INLOVE:
        return ResourceIds.ic_mood_inlove;
      case INSECURE:
        return ResourceIds.ic_mood_insecure;
      case MEAN:
        return ResourceIds.ic_mood_mean;
      case MOODY:
        return ResourceIds.ic_mood_moody;
      case SENSITIVE:
        return ResourceIds.ic_mood_sensitive;
      case FATIGUED:
        return ResourceIds.ic_mood_fatigued;
      case FORGETFUL:
        return ResourceIds.ic_mood_forgetful;
      case UNBALANCED:
        return ResourceIds.ic_mood_unbalanced;
      case JEALOUS:
        return ResourceIds.ic_mood_jealous;
      case SCARED:
        return ResourceIds.ic_mood_scared;
      case ENERGIZED:
        return ResourceIds.ic_mood_energized;
      case HOPEFUL:
        return ResourceIds.ic_mood_hopeful;
      case CONFUSED:
        return ResourceIds.ic_mood_confused;
      case ANNOYED:
        return ResourceIds.ic_mood_annoyed;
      case ANXIOUS:
        return ResourceIds.ic_mood_anxious;
      case FRUSTRATING:
        return ResourceIds.ic_mood_frustrating;
      case LOST:
        return ResourceIds.ic_mood_lost;
      case SICK:
        return ResourceIds.ic_mood_sick;
      case SWEET_PASSION:
        return ResourceIds.ic_mood_sweet_passion;
      case SEXY:
        return ResourceIds.ic_mood_sexy;
      case PLAYFULL:
        return ResourceIds.ic_mood_playfull;
      case DREAMY:
        return ResourceIds.ic_mood_dreamy;
      case CREATIVE:
        return ResourceIds.ic_mood_creative;
      case ADVENTURISM:
        return ResourceIds.ic_mood_adventurism;
      case CURIOUS:
        return ResourceIds.ic_mood_curious;
      case IN_PAIN:
        return ResourceIds.ic_mood_in_pain;
      case DETERMINED:
        return ResourceIds.ic_mood_determined;
      case EMOTIONAL:
        return ResourceIds.ic_mood_emotional;
      case LONELEY:
        return ResourceIds.ic_mood_loneley;
      case POWERLESS:
        return ResourceIds.ic_mood_powerless;
      case PROUD:
        return ResourceIds.ic_mood_proud;
      case WHINY:
        return ResourceIds.ic_mood_whiny;
      case FOCUSED:
        return ResourceIds.ic_mood_focused;
      // Reached only by a Mood constant that has no case above. The 0 it returns is a marker for
      // "no icon", not a resource that can be shown.
      default:
        return 0;
    }
  }

  /**
   * Returns the name-string resource id for a mood. It follows the same rules as getIconResId:
   * null throws, and an unlisted constant yields 0.
   */
  public static int getNameResId(Mood mood) {
    // Keep this switch in step with the icon switch, so that every mood that has an icon also has
    // a name.
    switch (mood) {
      case HAPPY:
        return AppStrings.mood_happy;
      case SATISFIED:
        return AppStrings.mood_satisfied;
      case NONE:
        return AppStrings.mood_none;
      case SLEEPY:
        return AppStrings.mood_sleepy;
      case BORED:
        return AppStrings.mood_bored;
      case DEPRESSED:
        return AppStrings.mood_depressed;
      case ANGRY:
        return AppStrings.mood_angry;
      case SAD:
        return AppStrings.mood_sad;
      case CALM:
        return AppStrings.mood_calm;
      case EXCITED:
        return AppStrings.mood_excited;
      case FLIRTY:
        return AppStrings.mood_flirty;
      case INLOVE:
        return AppStrings.mood_inlove;
      case INSECURE:
        return AppStrings.mood_insecure;
      case MEAN:
        return AppStrings.mood_mean;
      case MOODY:
        return AppStrings.mood_moody;
      case SENSITIVE:
        return AppStrings.mood_sensitive;
      case FATIGUED:
        return AppStrings.mood_fatigued;
      case FORGETFUL:
        return AppStrings.mood_forgetful;
      case UNBALANCED:
        return AppStrings.mood_unbalanced;
      case JEALOUS:
        return AppStrings.mood_jealous;
      case SCARED:
        return AppStrings.mood_scared;
      case ENERGIZED:
        return AppStrings.mood_energized;
      case HOPEFUL:
        return AppStrings.mood_hopeful;
      case CONFUSED:
        return AppStrings.mood_confused;
      case ANNOYED:
        return AppStrings.mood_annoyed;
      case ANXIOUS:
        return AppStrings.mood_anxious;
      case FRUSTRATING:
        return AppStrings.mood_frustrating;
      case LOST:
        return AppStrings.mood_lost;
      case SICK:
        return AppStrings.mood_sick;
      case SWEET_PASSION:
        return AppStrings.mood_sweet_passion;
      case SEXY:
        return AppStrings.mood_sexy;
      case PLAYFULL:
        return AppStrings.mood_playfull;
      case DREAMY:
        return AppStrings.mood_dreamy;
      case CREATIVE:
        return AppStrings.mood_creative;
      case ADVENTURISM:
        return AppStrings.mood_adventurism;
      case CURIOUS:
        return AppStrings.mood_curious;
      case IN_PAIN:
        return AppStrings.mood_in_pain;
      case DETERMINED:
        return AppStrings.mood_determined;
      case EMOTIONAL:
        return AppStrings.mood_emotional;
      case LONELEY:
        return AppStrings.mood_loneley;
      case POWERLESS:
        return AppStrings.mood_powerless;
      case PROUD:
        return AppStrings.mood_proud;
      case WHINY:
        return AppStrings.mood_whiny;
      case FOCUSED:
        return AppStrings.mood_focused;
      // An unlisted constant gets 0 here as well, independently of what the icon lookup returned
      // for it.
      default:
        return 0;
    }
  }
}
