package study.pedagogy.partner.dashboard.viewmodel

/** The splash screen's role-data load: the dashboard's getMyRoleData. */
class SplashViewModel : DashboardViewModel()
