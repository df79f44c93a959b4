/*
 * Holds answer statistics (right, skipped and wrong counts, a question difficulty string, and
 * summed times for each outcome), filled from JSON by Gson through the SerializedName keys and
 * passed between Android components as a Parcelable. writeToParcel and createFromParcel share one
 * fixed field order: the three counts, then the difficulty string, then the three time sums.
 */
package study.pedagogy.partner.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import study.pedagogy.partner.util.nullSafe

data class OverAllStatistic(

	@field:SerializedName("numRight")
	var numRight: Int?,

	@field:SerializedName("numSkipped")
	var numSkipped: Int?,

	@field:SerializedName("numWrong")
	var numWrong: Int?,

	@field:SerializedName("questionDifficulty")
	var questionDifficulty: String?,

	@field:SerializedName("sumRightTime")
	var sumRightTime: Int?,

	@field:SerializedName("sumSkippedTime")
	var sumSkippedTime: Int?,

	@field:SerializedName("sumWrongTime")
	var sumWrongTime: Int?
):Parcelable {
	/**
	 * Sums only the three counts, each passed through nullSafe; the time sums are not part of the
	 * total.
	 */
	fun getTotalAttempts() = numRight.nullSafe() + numSkipped.nullSafe() + numWrong.nullSafe()
	override fun describeContents(): Int {
		return 0
	}
	companion object CREATOR : Parcelable.Creator<OverAllStatistic> {
		// Each nullable Int is stored as a presence flag followed by the value
		override fun createFromParcel(parcel: Parcel): OverAllStatistic {
			// Arguments follow constructor order, which must match the write order; a flag of 0
			// yields null without reading a value, and any other flag reads the next int.
			return OverAllStatistic(
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
					parcel.readString(),
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() },
					parcel.readInt().takeIf { it != 0 }?.run { parcel.readInt() }
			)
		}
		override fun newArray(size: Int): Array<OverAllStatistic?> {
			return arrayOfNulls(size)
		}
	}

	/**
	 * This write order is the layout createFromParcel reads back, so adding or reordering a field
	 * here must be mirrored there. The difficulty string goes through writeString, which accepts
	 * null directly and needs no flag.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		if (numRight == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(numRight!!)
		}

		if (numSkipped == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(numSkipped!!)
		}

		if (numWrong == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(numWrong!!)
		}

		parcel.writeString(questionDifficulty)

		if (sumRightTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sumRightTime!!)
		}

		if (sumSkippedTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sumSkippedTime!!)
		}

		if (sumWrongTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(sumWrongTime!!)
		}
	}

}
