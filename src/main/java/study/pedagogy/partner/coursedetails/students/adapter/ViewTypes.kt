package study.pedagogy.partner.coursedetails.students.adapter

// Row view types shared by the adapters of this package
internal const val EMPTY_VIEW = 3
internal const val TYPE_ITEM = 1
